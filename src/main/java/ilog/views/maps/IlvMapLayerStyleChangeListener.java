/*
 * Reloads a map data source when its style control judges that a style change or a named-property
 * change requires it. Style events reload on the calling thread, while property events defer the
 * reload to the Swing event thread through invokeLater.
 */
package ilog.views.maps;

import ilog.views.event.NamedPropertyEvent;
import ilog.views.event.NamedPropertyListener;
import ilog.views.maps.datasource.IlvMapDataSource;
import ilog.views.maps.graphic.style.StyleEvent;
import ilog.views.maps.graphic.style.StyleListener;

import javax.swing.SwingUtilities;

public class IlvMapLayerStyleChangeListener implements StyleListener, NamedPropertyListener {
	
	private final IlvMapDataSource dataSource;
	private final IlvMapLayerStyleControl styleControl;
	
	public IlvMapLayerStyleChangeListener(IlvMapDataSource dataSource, IlvMapLayerStyleControl styleControl) {
		this.dataSource = dataSource;
		this.styleControl = styleControl;
	}

	@Override
	public void styleChanged(StyleEvent evt) {
		if (styleControl.mustReload( evt)) {
			reloadData();
		}
		
	}

	@Override
	public void propertyChanged(final NamedPropertyEvent evt) {
		if (styleControl.mustReload( evt)) {
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					reloadData();
				}				
			});
		}
	}
	
	/**
	 * Resets the source and then starts it again; a start failure is printed and not passed on.
	 */
	private void reloadData() {
		dataSource.reset();
		try {
			dataSource.start();
		} catch (Exception e) { // start throws Exception
			e.printStackTrace();
		}
	}
}
