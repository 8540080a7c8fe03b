package com.zaldano.dreamfishseasons.puzzle.coverflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.puzzle.styleable;

/**
 * Gallery that shows its images as a cover flow: the selected image faces the viewer and the
 * others turn away and recede the further they are from the centre. The image size and the
 * reflection come from the CoverFlow attributes of the layout.
 */
public class CoverFlow extends Gallery {

	/** Rotation of an image one image width or more away from the centre. */
	private static final int MAX_ROTATION_ANGLE = 60;
	/** Depth of the furthest images; the centred one stays at 0. */
	private static final int MAX_ZOOM = -120;

	private final Camera camera = new Camera();
	private int coverFlowCenter;

	private float imageWidth = 480;
	private float imageHeight = 320;
	private boolean withReflection = false;
	private float reflectionGap = 20;
	private float imageReflectionRatio = 0.2f;

	private String[] imagesPaths;

	public CoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttributes(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	private void parseAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, styleable.CoverFlow);
		try {
			imageWidth = a.getDimension(styleable.CoverFlow_imageWidth, imageWidth);
			imageHeight = a.getDimension(styleable.CoverFlow_imageHeight, imageHeight);
			withReflection = a.getBoolean(styleable.CoverFlow_withReflection, withReflection);
			reflectionGap = a.getDimension(styleable.CoverFlow_reflectionGap, reflectionGap);
			imageReflectionRatio = a.getFloat(styleable.CoverFlow_imageReflectionRatio, imageReflectionRatio);
		} finally {
			a.recycle();
		}
	}

	/**
	 * The folders whose covers ("1.png") the adapter shows; their cached bitmaps are released
	 * when the cover flow leaves the window.
	 */
	public void setImagesPaths(String[] imagesPaths) {
		this.imagesPaths = imagesPaths;
	}

	/**
	 * Takes only cover flow image adapters, and gives them the image size (and, for a
	 * reflecting adapter, the reflection) from the attributes.
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (!(adapter instanceof AbstractCoverFlowImageAdapter)) {
			throw new IllegalArgumentException("The adapter should derive from " + AbstractCoverFlowImageAdapter.class.getName());
		}
		AbstractCoverFlowImageAdapter coverAdapter = (AbstractCoverFlowImageAdapter) adapter;
		coverAdapter.setWidth(imageWidth);
		coverAdapter.setHeight(imageHeight);
		if (adapter instanceof ReflectingImageAdapter) {
			ReflectingImageAdapter reflectAdapter = (ReflectingImageAdapter) adapter;
			if (withReflection) {
				reflectAdapter.setReflectionGap(reflectionGap);
				reflectAdapter.setImageReflectionRatio(imageReflectionRatio);
				// The view holds the image, the gap and the reflection below it.
				coverAdapter.setHeight(imageHeight * (1 + imageReflectionRatio) + reflectionGap);
			} else {
				reflectAdapter.setReflectionGap(0);
				reflectAdapter.setImageReflectionRatio(0);
			}
		}
		super.setAdapter(adapter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (imagesPaths != null) {
			for (String path : imagesPaths) {
				TextureManager.getInstance().releaseCachedResource(path + "/1.png");
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		coverFlowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = getCenterOfView(child);
		int childWidth = child.getWidth();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int rotationAngle = 0;
		if (childCenter != coverFlowCenter && childWidth > 0) {
			rotationAngle = (int) ((float) (coverFlowCenter - childCenter) / childWidth * MAX_ROTATION_ANGLE);
			if (Math.abs(rotationAngle) > MAX_ROTATION_ANGLE) {
				rotationAngle = rotationAngle < 0 ? -MAX_ROTATION_ANGLE : MAX_ROTATION_ANGLE;
			}
		}
		transformImageBitmap(child, t, rotationAngle);
		return true;
	}

	/**
	 * Turns the view about its vertical axis and pushes it back in proportion to the angle.
	 */
	private void transformImageBitmap(View child, Transformation t, int rotationAngle) {
		camera.save();
		Matrix imageMatrix = t.getMatrix();
		int height = child.getLayoutParams().height;
		int width = child.getLayoutParams().width;
		float zoom = MAX_ZOOM * Math.abs((float) rotationAngle) / MAX_ROTATION_ANGLE;
		camera.translate(0.0f, 0.0f, -zoom);
		camera.rotateY(rotationAngle);
		camera.getMatrix(imageMatrix);
		imageMatrix.preTranslate(-(width / 2.0f), -(height / 2.0f));
		imageMatrix.postTranslate(width / 2.0f, height / 2.0f);
		camera.restore();
	}
}
