/*
 * Immutable pair: both fields are public, final and set once in the constructor, and fname is
 * stored as passed without being checked against the two flow names.
 */
package pay;

import com.android.billingclient.api.Purchase;

/**
 * The purchase that YunbuPay consumes and the flow ("payed" or "repairOrder") that started it.
 */
public class ConsumeObj {
  public final Purchase purchase;
  public final String fname;

  public ConsumeObj(Purchase purchase, String fname) {
    this.purchase = purchase;
    this.fname = fname;
  }
}
