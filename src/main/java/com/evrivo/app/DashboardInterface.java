/*
 * Declares a callback receiving the position of a tapped dashboard item.
 */
package com.evrivo.app;

public interface DashboardInterface  {

	public interface OnDashboardItemClickListener {
		void onDashboardItemClick(int position);
	}
}
