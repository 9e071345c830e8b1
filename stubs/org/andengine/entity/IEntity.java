// Stand-in for AndEngine (GLES2 API), which no registry here serves: what modifiers change on an
// entity.
package org.andengine.entity;

public interface IEntity {

	float getX();

	void setPosition(float x, float y);

	void setRotation(float rotation);

	void setAlpha(float alpha);
}
