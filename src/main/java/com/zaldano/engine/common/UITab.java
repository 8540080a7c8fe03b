package com.zaldano.engine.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

/**
 * This class contains helper functions to draw tab views.
 * 
 * 
 */
public abstract class UITab implements View.OnClickListener {

	/**
	 * hide removes every child of this container, not only this tab's view.
	 */
	private ViewGroup uiContainer;

	private ViewGroup innerUI;

	/**
	 * Stores the container that the tab view is drawn into.
	 * 
	 * @param mainc
	 *            main container.
	 */
	public UITab(ViewGroup mainc) {
		uiContainer = mainc;
	}

	protected ViewGroup initUI(int resourceId) {
		LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's layout_ attributes are not applied; the view is
		// then scaled by ViewFactory.
		innerUI = (ViewGroup) inflater.inflate(resourceId, null);
		ViewFactory.getInstance().scaleView(innerUI);
		return innerUI;
	}

	/**
	 * Adding user interface controls on ui container.
	 */
	public void show() {
		// initUI must run before show, so that innerUI is set.
		if (uiContainer != null) {
			uiContainer.addView(innerUI);
		}
	}

	/**
	 * Removing user interface controls from ui container then releasing resources.
	 */
	public void hide() {
		if (uiContainer != null) {
			// releaseResources runs even when there is no container.
			uiContainer.removeAllViews();
		}
		releaseResources();
	}

	protected abstract void releaseResources();

	protected abstract void applyGameFont();

	/**
	 * Enables all the UI controls for the UITab.
	 */
	public abstract void enableAllUIControls();

	/**
	 * Disable all the UI controls for the UITab.
	 */
	public abstract void disableAllUIControls();
}
