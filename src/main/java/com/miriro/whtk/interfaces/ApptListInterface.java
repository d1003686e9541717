/*
 * Callback contract letting an implementer reload its appointment list on request.
 */
package com.miriro.whtk.interfaces;

public interface ApptListInterface
{
    public void refreshApptList();
}
