/*
 * Draws its image cropped to a circle, optionally ringed by a stroked border and backed by a
 * larger shaded disc when shadow padding is set. Each image setter turns the content into a Bitmap
 * and calls updateShader, which wraps it in a BitmapShader, derives both radii from the view size
 * minus border and shadow padding, and fits a centre-crop matrix. onDraw then only paints circles
 * with the prepared paints. onSizeChanged reruns the same setup because the radii depend on the
 * view size. An updateShader call made before initView has run is only flagged in pendingSetup and
 * is carried out when initView finishes.
 */
package com.torsalix.family.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torsalix.family.R;

/**
 * 圆形头像
 */
public class CircleImageView extends ImageView {

	/**
	 * The scale type is fixed because updateShaderMatrix computes its own centre-crop fit; onDraw
	 * never calls super.onDraw, so the ImageView's own image matrix is not what gets drawn.
	 */
	private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
	/**
	 * Used only when toBitmap has to render a non-bitmap drawable into a new Bitmap.
	 */
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
   

	// 去掉边框后图片绘制的区域
	private final RectF drawableRect = new RectF();
	/**
	 * View bounds with shadowPadding taken off the width and height, anchored at 0,0; the shader
	 * translate later shifts by half the padding to centre the result.
	 */
	private final RectF viewRect = new RectF();
	
	/**
	 * Reused across updates and reset to identity before each fit, so old scale and translate
	 * values never pile up.
	 */
	private final Matrix  shaderMatrix = new Matrix();
	private final Paint   bitmapPaint = new Paint();
	// 边框的画笔
	private final Paint   borderPaint = new Paint();

	private int     borderColor = DEFAULT_BORDER_COLOR;
	private int     borderWidth = 0;
	/**
	 * Zero means no shadow disc is drawn and the circles use the whole view.
	 */
	private int     shadowPadding = 0;
	
	/**
	 * Shader, bitmap and its cached size are rebuilt together by updateShader; bitmapPaint holds
	 * the same shader object whose local matrix updateShaderMatrix sets.
	 */
	private BitmapShader shader;
	private Bitmap   bitmap;
	private int      bitmapWidth;
	private int      bitmapHeight;

	//position和size
	private float    circleRadius;
	/**
	 * Radius of the border stroke's centre line: half the stroke lies on each side, so its outer
	 * edge meets the edge of viewRect and its inner edge meets circleRadius exactly.
	 */
	private float    borderRadius;

	/**
	 * False until initView runs; while false, updateShader only sets pendingSetup.
	 */
	private boolean  setupDone;
	// 初始化完成前调用updateShader()时置为true，初始化时再补做
    private boolean  pendingSetup;
	
	/**
	 * Built without attributes, so the border width and shadow padding stay 0 and the border
	 * colour stays black.
	 */
	public CircleImageView(Context context) {
		super(context);
		initView();
	}
	
	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Missing attributes fall back to 0, black and 0.
		TypedArray params = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth         = params.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor         = params.getColor(R.styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
		shadowPadding       = params.getDimensionPixelSize(R.styleable.CircleImageView_shadow_padding, 0);
		// The TypedArray has to be recycled once the three values are read.
		params.recycle();
		initView();
	}
	
	/**
	 * 初始化参数
	 */
	private void initView(){
		// The overriding setScaleType only checks its argument and sets nothing, so the real
		// setter is reached through super.
		super.setScaleType(DEFAULT_SCALE_TYPE);
		// setupDone is set before the deferred updateShader runs; otherwise that call would only
		// set pendingSetup again.
		setupDone = true;
		if(pendingSetup){
			updateShader();
			pendingSetup = false;
		}
	}
	
	@Override
	public ScaleType getScaleType() {
		return DEFAULT_SCALE_TYPE;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Any other scale type throws; CENTER_CROP passes but does nothing, since initView already
		// applied it.
		if(scaleType != DEFAULT_SCALE_TYPE){
			throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		if(getDrawable() == null){
			return ;
		}
		int centerX=getWidth()/2;
		int centerY=getHeight()/2;
		// The shade uses the full half of the shorter side and is drawn first, so the image and
		// border cover all of it except an outer ring about half the shadow padding wide.
		if(shadowPadding != 0){
			Paint paint=new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.parseColor("#20000000"));
			int radius=Math.min(getHeight()/2, getWidth()/2);
			canvas.drawCircle(getWidth()/2, getHeight()/2, radius,  paint);
		}
		// The fill's colour comes from the shader, so the circle shows the bitmap as placed by
		// shaderMatrix.
		canvas.drawCircle(centerX, centerY , circleRadius, bitmapPaint);
		
		if(borderWidth != 0){
			canvas.drawCircle(centerX, centerY, borderRadius, borderPaint);
		}
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Radii and the crop depend on getWidth and getHeight, which are only final here.
		updateShader();
	}

	/**
	 * 获取边框颜色
	 * 
	 * @return The color of the border.
	 */
	public int getBorderColor() {
		return borderColor;
	}

	/**
	* 设置边框颜色.
	*
	* @param borderColor 边框颜色.
	*/
	public void setBorderColor(int borderColor) {
		if (borderColor == this.borderColor) {
		return;
		}
		this.borderColor = borderColor;
		// A colour change leaves the geometry alone, so updating the paint and redrawing is
		// enough.
		borderPaint.setColor(this.borderColor);
		invalidate();
	}
	/**
	 * 获得边框的大小
	 * 
	 * @return The width of the border.
	 */
	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	* 设置边框的大小.
	*
	* @param borderWidth border的宽度
	*/
	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.borderWidth) {
		return;
		}
		this.borderWidth = borderWidth;
		// A new width changes both radii and the shader offset, so the full setup reruns.
		updateShader();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		this.bitmap=bm;
		updateShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The superclass stores the drawable first; the circle is drawn from the converted bitmap.
		bitmap=toBitmap(drawable);
		updateShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		bitmap=toBitmap(getDrawable());
		updateShader();
	}
	
	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		bitmap=toBitmap(getDrawable());
		updateShader();
	}
	
	/**
	 * Returns a BitmapDrawable's own bitmap unconverted; any other drawable is rendered into a new
	 * bitmap. A ColorDrawable gets a 1 by 1 bitmap, which the CLAMP shader stretches over the
	 * whole circle, and other drawables use their intrinsic size. Null input or running out of
	 * memory gives null.
	 */
	private Bitmap toBitmap(Drawable drawable){
		if(drawable == null){
			return null;
		}
		Bitmap bitmap;
		if(drawable instanceof BitmapDrawable){
			bitmap=((BitmapDrawable)drawable).getBitmap();
		}else{
			try {
				if(drawable instanceof ColorDrawable){
					bitmap=Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
				}else{
					bitmap=Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
				}
				Canvas canvas=new Canvas(bitmap);
				// Bounds are set to the bitmap's size so the drawable fills it completely.
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
			} catch (OutOfMemoryError e) {
				bitmap=null;
			}
		}
		return bitmap;
	}
	
	private void updateShader() {
		// 初始化还没完成时先记下，等initView()时再执行
		if(!setupDone){
			pendingSetup=true;
			return ;
		}
		// With no bitmap, the paints, radii and matrix keep whatever the last successful call set.
		if(bitmap == null){
			return ;
		}
		//TileMode.CLAMP说明画布加入shader后，会一直重复最后一个颜色
		shader=new BitmapShader(bitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setShader(shader);
		
		//设置边界画笔
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);
		
		bitmapHeight=bitmap.getHeight();
		bitmapWidth=bitmap.getWidth();
		
		// Example: a 200 by 200 view with border 4 and shadow padding 20 gives viewRect 180 by
		// 180, borderRadius 88, drawableRect 4 to 176, circleRadius 86, and a shade radius of 100
		// in onDraw.
		viewRect.set(0f, 0f, getWidth()-shadowPadding, getHeight()-shadowPadding);
		borderRadius=Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);
		drawableRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
		circleRadius = Math.min(drawableRect.height() / 2.0f, drawableRect.width() / 2.0f);
		updateShaderMatrix();
		invalidate();
	}
	
	private void updateShaderMatrix(){
		float scale;
		float dx=0;
		float dy=0;
		shaderMatrix.set(null);
		// Compares aspect ratios by cross-multiplying: a bitmap wider than the area is scaled to
		// the area's height and centred horizontally. Example: a 400 by 200 bitmap in a 100 by 100
		// area gives scale 0.5 and dx -50.
		if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
			scale = drawableRect.height() / (float) bitmapHeight;
			dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = drawableRect.width() / (float) bitmapWidth;
			dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
		}
		shaderMatrix.setScale(scale, scale);
		// Offsets are cut to whole pixels, then shifted past the border and half the shadow
		// padding, so the image is centred where onDraw draws its circle. (int) truncates toward
		// zero, so dx -26 gives -25 and, with no shadow padding, a translate of -21.
		shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth + shadowPadding / 2f,
			(int) (dy + 0.5f) + borderWidth + shadowPadding / 2f);
		
		// Takes effect on the next draw through bitmapPaint, which updateShader triggers with
		// invalidate.
		shader.setLocalMatrix(shaderMatrix);
	}

   
}
