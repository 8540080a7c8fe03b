package com.zaldano.dreamfishseasons.puzzle.enums;

/******************************************
	  Defines the types of puzzle pieces based on their position
	  CORNER : Top right, Top left, Bottom left , Bottom right
	  EDGE : top, left, bottom, right
	  FULL : center pieces
  	
******************************************/
public enum Type {
	CORNER, EDGE, FULL
}
