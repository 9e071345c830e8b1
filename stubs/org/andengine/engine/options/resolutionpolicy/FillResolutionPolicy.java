// Stand-in for AndEngine (GLES2 API), which no registry here serves: the camera fills the whole view
// (the Engine scales touches so).
package org.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy {
}
