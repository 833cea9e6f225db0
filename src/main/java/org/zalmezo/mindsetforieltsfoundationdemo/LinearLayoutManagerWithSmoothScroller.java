/*
 * A LinearLayoutManager whose smooth scrolls to a position are driven by a SmoothScrollerWrapper
 * instead of the default scroller.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import app.lesson.SmoothScrollerWrapper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {
	public LinearLayoutManagerWithSmoothScroller( int direction ) {
		// No context is passed, the orientation comes from the argument and the layout is not
		// reversed.
		super( null, direction, false );
	}

	// Smooth scrolling to a position goes through a custom smooth scroller
	@Override
	public final void smoothScrollToPosition( RecyclerView recyclerView, RecyclerView.State state, int position ) {
		RecyclerView.SmoothScroller smoothScroller = new SmoothScrollerWrapper( this, recyclerView.getContext(), 0 );
		smoothScroller.setTargetPosition( position );
		startSmoothScroll( smoothScroller );
	}
}
