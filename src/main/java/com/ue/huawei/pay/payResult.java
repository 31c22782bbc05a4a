/*
 * Holds the outcome a purchase reports to the game, and SUCCESS is its only value.
 */
package com.ue.huawei.pay;

/** The outcome that a purchase hands to the game. */
public enum payResult {
    SUCCESS
}
