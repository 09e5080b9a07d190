package ilog.views.maps.faces.dhtml.component;

import ilog.views.IlvManagerView;
import ilog.views.diagrammer.IlvDiagrammer;
import ilog.views.diagrammer.faces.IlvFacesDiagrammerUtil;
import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.component.IlvBasicView;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLUtil;
import ilog.views.sdm.IlvSDMView;

import java.util.Properties;

import javax.faces.component.UIGraphic;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * The component that represents a Google Map viewer.
 * <p>Attributes used by the renderer:
 * <UL>
 * <LI>lat: The latitude of the center of the view.
 * <LI>lon: The longitude of the center of the view.
 * <LI>level: The level of zoom.
 * <LI>controls
 * <LI>nodeMovable
 * <LI>key: The key appended to the Google Maps script request.
 * </UL>
 */
public class IlvFacesGoogleViewComponent extends IlvBasicView
{
    private IlvDiagrammer diagrammer;
    private Properties properties = new Properties();

    public String getFamily() {
       return IlvFacesGoogleViewComponent.class.getName();
    }

    public static String getComponentType() { 
        return IlvFacesGoogleViewComponent.class.getName();
    }

    public String getProperty(String name){
        // A value binding registered under the name takes precedence over a value stored with
        // setProperty.
        ValueBinding vb = ((UIGraphic) this).getValueBinding(name);
        if (vb != null) {
            Object result = vb.getValue(FacesContext.getCurrentInstance());
            return result == null ? null : result.toString();
        } else {
            return properties.getProperty(name);
        }
    }

    public void setProperty(String name, String value){
        properties.setProperty(name, value);
    }

    public Object saveState(FacesContext context)
    {
        // Slot 0 holds the superclass state and slot 1 the properties. restoreState reads them
        // back by the same indices.
        Object values[] = new Object[2];
        values[0] = super.saveState(context);
        values[1] = properties;
        return values;
    }

    /**
     * The key "ILOGFramework_" plus the JS reference must match the key under which the renderer's
     * emitJSCreation stores the view.
     */
    private IlvManagerView getSessionView() {
        // look up the view stored in the session, or create a new one
        IlvSDMView result = (IlvSDMView)IlvFacesUtil.getSessionAttribute("ILOGFramework_" + IlvDHTMLUtil.getJSRef(this));
        if (result == null) result = new IlvSDMView();
        return result;
    }
    
    public void restoreState(FacesContext context, Object state)
    {
        Object values[] = (Object[])state;
        super.restoreState(context, values[0]);
        // The saved properties replace the current ones instead of being merged into them.
        properties = (Properties)values[1];
    }

    /**
     * Resolution order: the "diagrammer" property value, falling back to the field, then a
     * diagrammer built from the session view. A diagrammer built from the session view is kept in
     * the field.
     */
    public IlvDiagrammer getDiagrammer() {
        IlvDiagrammer result = (IlvDiagrammer) IlvFacesUtil.getPropertyValue(this, "diagrammer",
        		diagrammer);
        if (result == null) {
            IlvManagerView sessionView = getSessionView();
            if (sessionView instanceof IlvSDMView) {
            	result = IlvFacesDiagrammerUtil.getDiagrammer((IlvSDMView)sessionView);
                diagrammer = result;
            } else {
                IlvFacesUtil.log(new ClassCastException());
            }
        }
        return result;
    }
    
    public void setDiagrammer(IlvDiagrammer diagrammer)
    {
        this.diagrammer = diagrammer;
    }
    

}
