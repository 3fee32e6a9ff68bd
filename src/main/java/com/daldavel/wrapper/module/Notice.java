package com.daldavel.wrapper.module;

/**
 * The notice module's type; this version creates none (WrapperActivity.wrapperNotice stays null).
 */
public class Notice
{
}
