package com.valmetor.gbpassenger.domain.bean;

import java.io.Serializable;

/** One pricing entry of a car group; handed to the fee detail screen in a list. */
public class PriceRule implements Serializable {
}
