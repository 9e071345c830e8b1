// Stand-in for AndEngine (GLES2 API), which no registry here serves: an entity of the scene graph with
// position, size, scale and rotation about their centres, visibility, children, update handlers
// and modifiers. Its update runs handlers, modifiers, its own animation, then its children, unless
// it ignores updates. Lists may change from another thread and from inside an update. It draws
// nothing.
package org.andengine.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

public class Entity implements IEntity {

	private volatile float mX;
	private volatile float mY;
	protected volatile float mWidth;
	protected volatile float mHeight;
	private volatile float mRotation;
	private volatile float mScaleX = 1;
	private volatile float mScaleY = 1;
	private volatile float mRotationCenterX;
	private final float mRotationCenterY;
	private final float mScaleCenterX;
	private final float mScaleCenterY;
	private volatile float mAlpha = 1;
	private volatile boolean mVisible = true;
	private volatile boolean mIgnoreUpdate;
	private volatile Entity mParent;
	private final List<Entity> mChildren = new CopyOnWriteArrayList<Entity>();
	private final List<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private final List<IEntityModifier> mEntityModifiers = new CopyOnWriteArrayList<IEntityModifier>();

	public Entity() {
		this(0, 0, 0, 0);
	}

	public Entity(float x, float y, float width, float height) {
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
		mRotationCenterX = mScaleCenterX = width / 2;
		mRotationCenterY = mScaleCenterY = height / 2;
	}

	public void onUpdate(float secondsElapsed) {
		if (mIgnoreUpdate) {
			return;
		}
		for (IUpdateHandler updateHandler : mUpdateHandlers) {
			updateHandler.onUpdate(secondsElapsed);
		}
		for (IEntityModifier entityModifier : mEntityModifiers) {
			entityModifier.onUpdate(secondsElapsed, this);
			if (entityModifier.isFinished()) {
				mEntityModifiers.remove(entityModifier);
			}
		}
		onManagedUpdate(secondsElapsed);
		for (Entity child : mChildren) {
			child.onUpdate(secondsElapsed);
		}
	}

	protected void onManagedUpdate(float secondsElapsed) {
	}

	/** Whether a scene point lies on this entity, through its own and its parents' transforms. */
	public boolean contains(float x, float y) {
		final float[] local = convertSceneToLocalCoordinates(x, y);
		return local[0] >= 0 && local[0] <= mWidth && local[1] >= 0 && local[1] <= mHeight;
	}

	private float[] convertSceneToLocalCoordinates(float x, float y) {
		final float[] point = mParent == null ? new float[] { x, y } : mParent.convertSceneToLocalCoordinates(x, y);
		float px = point[0] - mX;
		float py = point[1] - mY;
		if (mRotation != 0) {
			final double angle = Math.toRadians(-mRotation);
			final float dx = px - mRotationCenterX;
			final float dy = py - mRotationCenterY;
			px = (float) (dx * Math.cos(angle) - dy * Math.sin(angle)) + mRotationCenterX;
			py = (float) (dx * Math.sin(angle) + dy * Math.cos(angle)) + mRotationCenterY;
		}
		point[0] = (px - mScaleCenterX) / mScaleX + mScaleCenterX;
		point[1] = (py - mScaleCenterY) / mScaleY + mScaleCenterY;
		return point;
	}

	/**
	 * AndEngine throws IllegalStateException when the child already has a parent, but this stub
	 * accepts such a child. It only repoints the child's parent and leaves the child in its old
	 * parent's list too.
	 */
	public void attachChild(Entity child) {
		child.mParent = this;
		mChildren.add(child);
	}

	public void detachSelf() {
		final Entity parent = mParent;
		if (parent != null) {
			parent.mChildren.remove(this);
			mParent = null;
		}
	}

	/** There is no renderer, so nothing is held to free. */
	public void dispose() {
	}

	public void registerUpdateHandler(IUpdateHandler updateHandler) {
		mUpdateHandlers.add(updateHandler);
	}

	public void registerEntityModifier(IEntityModifier entityModifier) {
		mEntityModifiers.add(entityModifier);
	}

	public void unregisterEntityModifier(IEntityModifier entityModifier) {
		mEntityModifiers.remove(entityModifier);
	}

	public void clearEntityModifiers() {
		mEntityModifiers.clear();
	}

	@Override
	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	@Override
	public void setPosition(float x, float y) {
		mX = x;
		mY = y;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public float getWidthScaled() {
		return mWidth * mScaleX;
	}

	public float getHeightScaled() {
		return mHeight * mScaleY;
	}

	public void setScale(float scale) {
		mScaleX = mScaleY = scale;
	}

	@Override
	public void setRotation(float rotation) {
		mRotation = rotation;
	}

	public void setRotationCenterX(float rotationCenterX) {
		mRotationCenterX = rotationCenterX;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	@Override
	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}

	/**
	 * This stub drops the colour, while AndEngine's setColor stores it as the entity's colour.
	 */
	public void setColor(Color color) {
	}

	public void setIgnoreUpdate(boolean ignoreUpdate) {
		mIgnoreUpdate = ignoreUpdate;
	}
}
