// A stand-in for PageIndicatorView's animation Value (pageindicatorview), for runs here.
package com.rd.animation.data;

public interface Value {
}
