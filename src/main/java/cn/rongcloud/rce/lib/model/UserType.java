/*
 * Two user kinds; Gson matches JSON strings against the constant names STAFF and VISITOR.
 */
package cn.rongcloud.rce.lib.model;

/**
 * 用户类型：员工或访客
 */
public enum UserType {
    STAFF,
    VISITOR
}
