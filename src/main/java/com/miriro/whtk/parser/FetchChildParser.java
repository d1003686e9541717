/*
 * Parses the child-list response in two shapes: as pages of at most five children, or as one flat
 * list. Both read SUCCESS first, and when it is 0 the result carries a single ChildDetailBean
 * holding the server message. Otherwise each DATA entry becomes a ChildDetailBean with id, name,
 * image, color and avatar, plus the top-level success value copied on.
 */
package com.miriro.whtk.parser;

import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.ChildrenBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchChildParser {

    /**
     * Returns pages of children, each ChildrenBean holding up to five. It returns null when the
     * response cannot be parsed or has no SUCCESS value, since the list is only created after that
     * check.
     */
    public ArrayList<ChildrenBean> parseChildListwithslots(String response) {
        ChildDetailBean childdetailbean = new ChildDetailBean();
        ArrayList<ChildDetailBean> childDetailList = null;
        ChildrenBean childrenBean = new ChildrenBean();
        ArrayList<ChildrenBean> childrenBeanList = null;

        try {

            JSONObject jsonObject = new JSONObject(response);
            childdetailbean.success = jsonObject.getInt("SUCCESS");
            if (childdetailbean.success == 0) {

                childDetailList = new ArrayList<>();
                childrenBeanList = new ArrayList<>();
                childdetailbean.message = jsonObject.getString("MESSAGE");
                childDetailList.add(0, childdetailbean);
                // The failure result is one page whose list holds just the message bean.
                childrenBean.setChildList(childDetailList);
                childrenBeanList.add(childrenBean);

            } else {

                JSONArray dataARRAY = jsonObject.getJSONArray("DATA");

                // Up to five children fit on one page, and an empty DATA array still yields one
                // page with an empty list.
                if (dataARRAY.length() < 6) {
                    childDetailList = new ArrayList<>();
                    childrenBeanList = new ArrayList<>();
                    childrenBean = new ChildrenBean();
                   for (int i = 0; i < dataARRAY.length(); i++) {

                        ChildDetailBean childdetail = new ChildDetailBean();
                        JSONObject childobj = dataARRAY.getJSONObject(i);
                        childdetail.strChildID = childobj.getString("iChildID");
                        childdetail.strName = childobj.getString("vChildName");
                        childdetail.StrImagePath = childobj.getString("vImage");
                        childdetail.strColor = childobj.getString("vColor");
                        childdetail.iAvatarID = childobj.getString("iAvatarID");
                        childdetail.success = jsonObject.getInt("SUCCESS");
                        childDetailList.add(childdetail);
                   }
                    childrenBean.setChildList(childDetailList);

                    childrenBeanList.add(childrenBean);

                } else {

                    // split the children into slots of five
                    int count = 0;
                    childDetailList = new ArrayList<>();
                    childrenBeanList = new ArrayList<>();
                    childrenBean = new ChildrenBean();
                    for (int i = count; i < dataARRAY.length(); i++) {

                        ChildDetailBean childdetail = new ChildDetailBean();
                        JSONObject childobj = dataARRAY.getJSONObject(i);
                        childdetail.strChildID = childobj.getString("iChildID");
                        childdetail.strName = childobj.getString("vChildName");
                        childdetail.StrImagePath = childobj.getString("vImage");
                        childdetail.strColor = childobj.getString("vColor");
                        childdetail.iAvatarID = childobj.getString("iAvatarID");
                        childdetail.success = jsonObject.getInt("SUCCESS");
                        childDetailList.add(childdetail);
                        // The fifth child of the current page closes that page and starts a new
                        // one. count marks the first index of the next page, while the loop index
                        // runs on unchanged.
                        if (i == count + 4) {
                            childrenBean.setChildList(childDetailList);
                            childrenBeanList.add(childrenBean);
                            childDetailList = new ArrayList<>();
                            childrenBean = new ChildrenBean();
                            count = count + 5;
                        } else {
                            // A shorter last page is closed at the final index. With 7 children,
                            // index 4 closes a page of five and sets count to 5; index 6 is not 9
                            // but is the last index, so a page of two is added. With 10 children,
                            // index 9 closes the second page in the branch above, so no empty page
                            // follows.
                            if (dataARRAY.length() > 5 && i == dataARRAY.length() - 1) {
                                childrenBean.setChildList(childDetailList);
                                childrenBeanList.add(childrenBean);
                            }
                        }

                   }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Pages finished before an exception are still returned.
        return childrenBeanList;
    }
    

    /**
     * Returns every child in one list, or a single message bean when SUCCESS is 0. An unparseable
     * response gives an empty list rather than null.
     */
    public ArrayList<ChildDetailBean> parseChildListWithoutSlots(String response) {

        ChildDetailBean childdetailbean = new ChildDetailBean();
        ArrayList<ChildDetailBean> childDetailList = new ArrayList<>();

        try {

            JSONObject jsonObject = new JSONObject(response);
            childdetailbean.success = jsonObject.getInt("SUCCESS");
            if (childdetailbean.success == 0) {
                childDetailList = new ArrayList<>();
                childdetailbean.message = jsonObject.getString("MESSAGE");
                childDetailList.add(0, childdetailbean);

            } else {
                JSONArray dataARRAY = jsonObject.getJSONArray("DATA");
                childDetailList = new ArrayList<>();
                for (int i = 0; i < dataARRAY.length(); i++) {

                    ChildDetailBean childdetail = new ChildDetailBean();
                    JSONObject childobj = dataARRAY.getJSONObject(i);
                    childdetail.strChildID = childobj.getString("iChildID");
                    childdetail.strName = childobj.getString("vChildName");
                    childdetail.StrImagePath = childobj.getString("vImage");
                    childdetail.strColor = childobj.getString("vColor");
                    childdetail.iAvatarID = childobj.getString("iAvatarID");
                    // Copied from the top-level status, so each child carries the same non-zero
                    // value.
                    childdetail.success = jsonObject.getInt("SUCCESS");
                    childDetailList.add(childdetail);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return childDetailList;
    }
}
