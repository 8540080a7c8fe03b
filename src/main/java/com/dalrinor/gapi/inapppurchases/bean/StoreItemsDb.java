package com.dalrinor.gapi.inapppurchases.bean;

public class StoreItemsDb {
}
