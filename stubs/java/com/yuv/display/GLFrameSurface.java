// Stand-in for the com.yuv.display OpenGL ES YUV video view: a plain GLSurfaceView (the code that
// uses it sets the GL version and the renderer).
package com.yuv.display;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLFrameSurface extends GLSurfaceView {
    public GLFrameSurface(Context context) {
        super(context);
    }

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
