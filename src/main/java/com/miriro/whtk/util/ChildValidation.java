/*
 * Returns true when the name is empty and false when it has any characters; a null name throws.
 */
package com.miriro.whtk.util;

public class ChildValidation {

    public static boolean validateName(String name){
        if (name.length() <= 0 ){
            return true;
        }

        return false ;
    }


}
