// Stand-in for the HMS SDK, which no registry here serves: a plain replacement that lets the project run (see README).
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
