/*
 * Extends a copy of an Artifact with how many of it are required and how many have been collected.
 * It also holds a probability that stays 0 until setProbability is called.
 */
package com.zaldano.dreamfishseasons.event.model;

public class Collectible extends Artifact
{
	private int probability ;
	private int requiredArtifactCount = 0;
	private int collectedArtifactCount = 0 ;

	/**
	 * Copies the source artifact's fields, sharing its value reference. The counts are stored as
	 * given, with no check that collected stays within required.
	 */
	public Collectible ( Artifact artifact , int reqCount , int collected )
	{
		super(artifact.getArtifactId ( ) , artifact.getValue ( ) , artifact.getType ( ) , artifact.getPoints ( ) , artifact.isSpecialItem ( ) );
		requiredArtifactCount = reqCount ;
		collectedArtifactCount = collected ;
	}

	public int getRequiredArtifactCount ( )
	{
		return requiredArtifactCount;
	}

	public void setRequiredArtifactCount ( int requiredArtifactCount )
	{
		this.requiredArtifactCount = requiredArtifactCount;
	}

	public int getCollectedArtifactCount ( )
	{
		return collectedArtifactCount;
	}

	public void setCollectedArtifactCount ( int collectedArtifactCount )
	{
		this.collectedArtifactCount = collectedArtifactCount;
	}

	public void setProbability ( int probability )
	{
		this.probability = probability ;
	}
	public int getProbability ( )
	{
		return probability;
	}
}
