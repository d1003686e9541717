/*
 * Orders to-do details by their date field, newest first, through the reversed compareTo.
 */
package com.miriro.whtk.util;

import com.miriro.whtk.beans.TodoDetailBean;

import java.util.Comparator;

public class SortTodoCompletedList implements Comparator<TodoDetailBean> {  
    @Override 
    public int compare(TodoDetailBean o1, TodoDetailBean o2) {
            return o2.date.compareTo(o1.date); 
    } 
}
