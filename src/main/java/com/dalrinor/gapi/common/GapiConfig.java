package com.dalrinor.gapi.common;
public class GapiConfig { public static GapiConfig getInstance(){return null;} public com.dalrinor.gapi.gamestore.models.ConnectResponseModel responseObject; public java.util.HashMap<String, com.dalrinor.gapi.gamestore.models.StoreModel> storeModelList; public String game, game2, udid, gv;}
