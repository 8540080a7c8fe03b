package com.dalrinor.gapi.inapppurchases;

public class PurchasedOrder {
}
