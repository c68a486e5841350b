/*
 * Holds a category's numeric id and its name, with no setters. toString returns only the name, so
 * default string conversion shows that name.
 */
package com.fendano.africannews;

public class Category {

    private int mCategoryId;
    private String mCategoryName;

    public Category(int categoryId, String categoryName){
        mCategoryId = categoryId;
        mCategoryName = categoryName;
    }

    public int getCategoryId(){
        return mCategoryId;
    }

    public String getCategoryName(){
        return mCategoryName;
    }

    @Override
    public String toString(){
        return mCategoryName;
    }
}
