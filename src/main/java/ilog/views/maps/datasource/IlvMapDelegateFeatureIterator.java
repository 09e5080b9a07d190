/*
 * Forwards each feature-iterator call to a delegate iterator obtained through getDelegate, which
 * calls the subclass's restart whenever no delegate is set. So the first forwarded call can
 * trigger restart, and setDelegate replaces the delegate directly.
 */
package ilog.views.maps.datasource;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.IlvMapReusableFeatureIterator;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.io.IOException;

public abstract class IlvMapDelegateFeatureIterator implements
		IlvMapReusableFeatureIterator {
	private IlvMapFeatureIterator delegate;
	/**
	 * Returns the delegate iterator, calling {@link #restart()} first if no
	 * delegate is set.
	 */
	public IlvMapFeatureIterator getDelegate() {
		// Lazy fill: a restart that calls setDelegate supplies the delegate before the first
		// forwarded call.
		if(delegate == null)
			restart();
		return delegate;
	}
	public void setDelegate(IlvMapFeatureIterator delegate){
		this.delegate = delegate;
	}
	public void dispose() {
		getDelegate().dispose();
	}
	public IlvCoordinateSystem getCoordinateSystem() {
		return getDelegate().getCoordinateSystem();
	}
	public IlvFeatureRenderer getDefaultFeatureRenderer() {
		return getDelegate().getDefaultFeatureRenderer();
	}
	public IlvCoordinate getLowerRightCorner() {
		return getDelegate().getLowerRightCorner();
	}
	public IlvCoordinate getUpperLeftCorner() {
		return getDelegate().getUpperLeftCorner();
	}
	public IlvMapFeature getNextFeature() throws IOException {
		IlvMapFeatureIterator delegate = getDelegate();
		// Still null after restart means no delegate was set; this method then returns null as the
		// end of features.
		if(delegate == null)
			return null;
		return delegate.getNextFeature();
	}
	public boolean isGeoreferenced() {
		return getDelegate().isGeoreferenced();
	}

	/**
	 * Called by getDelegate when the delegate is null.
	 */
	public abstract void restart();
}
