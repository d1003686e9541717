package com.miriro.whtk.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Input checks for caregiver forms.
 */
public class CareGiverValidation {

    /**
     * Returns true when the name is empty, so true means the name is rejected. A null name throws.
     */
    public boolean validateName(String name){
        if (name.length() <= 0 ){
            return true;
        }

           return false ;
    }


    /**
     * method is used for checking valid email id format.
     * 
     * @param target
     * @return boolean true for valid false for invalid
     */
    public boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * A null or empty number is rejected before matching.
     */
    public boolean isValidPhoneNumber(CharSequence phoneNumber) {

        if (!TextUtils.isEmpty(phoneNumber)) {
            return Patterns.PHONE.matcher(phoneNumber).matches();
        }
        return false;
    }
}
