/*
 * Carries one store item: its identity, type, category id, image and price lists, four lists of
 * android.graphics.Point coordinates, and integer game settings such as level and trophy
 * requirements and time to adulthood. Besides accessors, getItemPrice and isInCoins both read the
 * first two Price entries, preferring entry 0 whenever it is non-zero. getSourceName scans the
 * images for the one typed "src".
 */
package com.dalrinor.gapi.inapppurchases.bean;

import android.graphics.Point;

import java.util.ArrayList;

public class VirtualItem
{
    int id = 0;
    int order = 0;
    String name = "";
    String type = "";
    int categoryId = 0;
    /**
     * Image and price lists start empty with room for 25 entries; their setters store the caller's
     * list itself rather than a copy.
     */
    ArrayList<Image> images = new ArrayList<Image>(25);
    ArrayList<Price> price = new ArrayList<Price>(25);
    /**
     * Point lists start empty, and each setter replaces the list reference, so later changes made
     * through the caller's list appear here.
     */
    private ArrayList<Point> pointSets = new ArrayList<Point>(10);
    private ArrayList<Point> nestPoints = new ArrayList<Point>(10);
    private ArrayList<Point> feederPoints = new ArrayList<Point>(10);
    private ArrayList<Point> eggPoints = new ArrayList<Point>(10);
    int levelRequired = 0;
    int trophyRequired = 0;
    int adultSellPrice = 0;
    /**
     * The only numeric setting with a non-zero default; every other int field starts at 0.
     */
    int timeToAdulthood = 5;
    int specialAnimal = 0;
    int canbebreeded = 0;
    
    
    /**
     * Returns entry 0's price cast to int when that is non-zero, otherwise entry 1's, so prices 0
     * and 3 give 3 while 50 and 3 give 50. Both entries are read before the test, so fewer than
     * two Price entries throws IndexOutOfBoundsException even when entry 0 alone would decide.
     */
    public int getItemPrice()
    {
    	int coinPrice =(int)price.get(0).getPrice();
    	int dollarPrice = (int)price.get(1).getPrice();
    	if(coinPrice!=0)
    		return coinPrice;
    	else return dollarPrice;
    	
    }
    
    
    public boolean isInCoins()
    {	
    	// Agrees with getItemPrice: true exactly when that method returns entry 0, and this needs
    	// only one Price entry.
    	return (int)price.get(0).getPrice()!=0;
    }
    
    
    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ArrayList<Price> getPrice()
    {
        return price;
    }

    public void setPrice(ArrayList<Price> price)
    {
        this.price = price;
    }

    public int getLevelRequired()
    {
        return levelRequired;
    }

    public void setLevelRequired(int levelRequired)
    {
        this.levelRequired = levelRequired;
    }

    public int getTrophyRequired()
    {
        return trophyRequired;
    }

    public void setTrophyRequired(int trophyRequired)
    {
        this.trophyRequired = trophyRequired;
    }

    public int getAdultSellPrice()
    {
        return adultSellPrice;
    }

    public void setAdultSellPrice(int adultSellPrice)
    {
        this.adultSellPrice = adultSellPrice;
    }

    public int getTimeToAdulthood()
    {
        return timeToAdulthood;
    }

    public void setTimeToAdulthood(int timeToAdulthood)
    {
        this.timeToAdulthood = timeToAdulthood;
    }

    public int getSpecialAnimal()
    {
        return specialAnimal;
    }

    public void setSpecialAnimal(int specialAnimal)
    {
        this.specialAnimal = specialAnimal;
    }

    public int getCanbebreeded()
    {
        return canbebreeded;
    }

    public void setCanbebreeded(int canbebreeded)
    {
        this.canbebreeded = canbebreeded;
    }

    public ArrayList<Image> getImages()
    {
        return images;
    }

    public void setImages(ArrayList<Image> images)
    {
        this.images = images;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Returns the name of the first image whose type equals "src" ignoring case, stopping at that
     * match. It returns "" when no image matches or the list is empty, and an image with a null
     * type reached before the match throws NullPointerException.
     */
    public String getSourceName()
    {
        String sourceName = "";
        int imageInt = 0;
        for (imageInt = 0; imageInt < images.size(); imageInt++)
        {
            if (images.get(imageInt).getType().equalsIgnoreCase("src"))
            {
                sourceName = images.get(imageInt).getName();
                break;
            }
        }
        return sourceName;
    }

    public ArrayList<Point> getPointSets()
    {
        return pointSets;
    }

    public void setPointSets(ArrayList<Point> pointSets)
    {
        this.pointSets = pointSets;
    }

    public ArrayList<Point> getNestPoints()
    {
        return nestPoints;
    }

    public void setNestPoints(ArrayList<Point> nestPoints)
    {
        this.nestPoints = nestPoints;
    }

    public ArrayList<Point> getFeederPoints()
    {
        return feederPoints;
    }

    public void setFeederPoints(ArrayList<Point> feederPoints)
    {
        this.feederPoints = feederPoints;
    }

    public ArrayList<Point> getEggPoints()
    {
        return eggPoints;
    }

    public void setEggPoints(ArrayList<Point> eggPoints)
    {
        this.eggPoints = eggPoints;
    }

    public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
}
