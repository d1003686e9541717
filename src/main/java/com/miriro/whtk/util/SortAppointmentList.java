/*
 * Orders home-page entries by apptStartTime, earliest first. Equal times compare as 0, so a stable
 * sort such as Collections.sort keeps their input order.
 */
package com.miriro.whtk.util;

import com.miriro.whtk.beans.HomePageListBean;

import java.util.Comparator;

public class SortAppointmentList implements
		Comparator<HomePageListBean> {

	@Override
	public int compare(final HomePageListBean e1, final HomePageListBean e2) {
		if (e1.apptStartTime < e2.apptStartTime) {
			return -1;
		} else if (e1.apptStartTime == e2.apptStartTime) {
			return 0;
		} else {
			return 1;
		}

	}
}
