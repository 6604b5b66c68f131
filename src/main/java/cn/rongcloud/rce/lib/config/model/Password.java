/*
 * Gson model of the password rule section; absent keys leave the int fields at 0.
 */
package cn.rongcloud.rce.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * 密码规则：长度范围；number、word、symbol 为 1 时必须包含数字、字母、符号
 */
public class Password {

    /**
     * min_length and max_length are mapped by annotation; number, word and symbol use their field
     * names as JSON keys.
     */
    @SerializedName("min_length")
    private int minimumLength;
    @SerializedName("max_length")
    private int maxLength;
    private int number;
    private int word;
    private int symbol;

    public int getMinimumLength() {
        return minimumLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getNumber() {
        return number;
    }

    public int getWord() {
        return word;
    }

    public int getSymbol() {
        return symbol;
    }
}
