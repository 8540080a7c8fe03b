package com.dalrinor.gapi.common.dazzle;

public class InAppModel {
}
