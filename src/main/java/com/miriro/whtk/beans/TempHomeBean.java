/*
 * Holds row fields like those of HomePageListBean, plus a private helper that builds 20 instances
 * filled with fixed sample values.
 */
package com.miriro.whtk.beans;

import java.util.ArrayList;
import java.util.List;

public class TempHomeBean {
    public boolean isDateHeader;
    public String  creator, iUserID,headerdate, iUserID_2, type,  vLocation;

    public String timing,only_date;
    public ArrayList<ChildDetailBean> childDetailBeanList;
    public String is_repeated,vChildID,ePersonCat,caregiver,eRead,is_main,id;


    private List<TempHomeBean> getListData() {
        List<TempHomeBean> homeBeanList=new ArrayList<>();


        // Each pass makes a new instance and sets id to the loop index as a string, so pass 3
        // gives "3"; every other field gets the same value on each pass.
        for (int i = 0; i < 20; i++) {
            TempHomeBean tempHomeBean=new TempHomeBean();
            tempHomeBean.type = "todo";
            tempHomeBean.creator = "1";
            tempHomeBean.iUserID = "1";
            tempHomeBean.iUserID_2 = "";
            tempHomeBean.id = "" + i;
            tempHomeBean.is_main = "y";
            tempHomeBean.is_repeated = "n";
            tempHomeBean.eRead = "n";
            tempHomeBean.vLocation = "noida";
            tempHomeBean.timing = "2015-03-28 03:00:00";
            tempHomeBean.only_date = "2015-03-28";
            // Shows the child ID field as comma-separated IDs.
            tempHomeBean.vChildID = "50,80";
            tempHomeBean.headerdate = "";

        }

        return homeBeanList;
    }
}
