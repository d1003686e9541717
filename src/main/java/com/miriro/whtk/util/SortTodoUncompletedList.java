package com.miriro.whtk.util;

import com.miriro.whtk.beans.TodoDetailBean;

import java.util.Comparator;

/***
 * The class used for sorting uncompleted array
 */
public class SortTodoUncompletedList implements Comparator<TodoDetailBean> {
    @Override
    public int compare(TodoDetailBean lhs, TodoDetailBean rhs) {
        // Ascending order by the natural ordering of each bean's date field.
        return lhs.date.compareTo(rhs.date);
    }
}
