/*
 * Extends a copy of an Artifact with a dive level string and a float probability, both taken from
 * the constructor and changeable through setters.
 */
package com.zaldano.dreamfishseasons.event.model;

public class CollectibleItem extends Artifact {

	private String diveLevel = null ;
	private float probablity = 0.0f ;

    /**
     * Shares the source artifact's value reference rather than copying the item.
     */
    public CollectibleItem ( Artifact artifact , String diveLevel , float probablity )
    {
        super(artifact.getArtifactId ( ) , artifact.getValue ( ) , artifact.getType ( ) , artifact.getPoints ( ) , artifact.isSpecialItem ( ) );
      
        this.diveLevel = diveLevel ;
        this.probablity = probablity ;
      
    }

	public String getDiveLevel ( )
	{
		return diveLevel;
	}
	public void setDiveLevel ( String diveLevel )
	{
		this.diveLevel = diveLevel;
	}
	public float getProbablity ( )
	{
		return probablity;
	}
	public void setProbablity ( float probablity )
	{
		this.probablity = probablity;
	}
}
