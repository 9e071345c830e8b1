// Stand-in for AndEngine (GLES2 API), which no registry here serves: the game activity that
// creates its resources and scene in plain calls; BaseGameActivity does the work.
package org.andengine.ui.activity;

public abstract class SimpleBaseGameActivity extends BaseGameActivity {
}
