/*
 * One static check: a digit-pattern test, then a right-to-left weighted digit sum.
 */
package com.wellanex.howard.utils;

/**
 * 银行卡号校验（Luhn 算法）
 */
public class CheckBankcardUtil {

    /**
     * 校验银行卡卡号：16~19 位数字，最后一位为校验位
     */
    public static boolean checkBankCard(String cardId) {
        if (cardId == null || !cardId.matches("\\d{16,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = cardId.length() - 1, j = 0; i >= 0; i--, j++) {
            int k = cardId.charAt(i) - '0';
            // j counts from the rightmost digit, so odd j doubles every second digit: 7 becomes
            // 14, then 5; 4111111111111111 sums to 30 and passes.
            if (j % 2 == 1) {
                k *= 2;
                if (k > 9) {
                    k -= 9;
                }
            }
            sum += k;
        }
        return sum % 10 == 0;
    }
}
