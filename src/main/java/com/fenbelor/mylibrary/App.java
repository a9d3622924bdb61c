/*
 * Keeps the running MyApplication in one static field for access from anywhere.
 */
package com.fenbelor.mylibrary;

/**
 * 当前运行的 Application，MyApplication 创建时设置。
 */
public class App {
    public static MyApplication INSTANCE;
}
