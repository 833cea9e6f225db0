package org.zalmezo.mindsetforieltsfoundationdemo;

import app.lesson.SmoothScrollerWrapper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import e0.v_2;

/**
 * Layout manager that hands scroll-to-position requests to a SmoothScrollerWrapper carrying the
 * target position.
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {
	public LinearLayoutManagerWithSmoothScroller( int direction ) {
		super( direction );
	}

	// Smooth scrolling to a position goes through a custom smooth scroller
	@Override
	public final void x0( RecyclerView recyclerView, int position ) {
		v_2 smoothScroller = new SmoothScrollerWrapper( this, recyclerView.getContext(), 0 );
		smoothScroller.a = position;
		y0( smoothScroller );
	}
}
