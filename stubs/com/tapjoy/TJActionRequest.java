// Stand-in for the Tapjoy SDK's TJActionRequest: a purchase/reward request from content; this host's content makes none.
package com.tapjoy;

public interface TJActionRequest {
}
