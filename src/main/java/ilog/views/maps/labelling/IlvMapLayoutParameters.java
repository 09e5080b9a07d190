package ilog.views.maps.labelling;

import ilog.views.IlvManager;
import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvSingleValueNamedProperty;

/**
 * 
 * An object containing all the parameter that can be used to tune the labelling layout.
 * These parameters can be given to an IlvMapLabeler. They are applied
 * to all the labels.
 * 
 * @see ilog.views.maps.labelling.IlvMapLabeler
 *
 */
public class IlvMapLayoutParameters
{
    /**
     * The layout parameters
     */
    private float labelOffset = 1.0f;
    /**
     * Defaults: 30 pixels for the maximum distance from the path, 1 for every other distance and
     * offset.
     */
    private float obstacleOffset = 1.0f;
    private float halfPathWidth = 1.0f;
    private float halfPathHeight = 1.0f;
    private float maxDistFromPath = 30.0f;
    private float preferredDistFromPath = 1.0f;
    private float distFromOtherObstacles = 1.0f;

    // 4: top
    private int preferredDirection = 4;
    // 1: rectangular
    private int obstacleShape = 1;
    /**
     * When true, the reference graphic's whole box is the obstacle. When false, only the reference
     * point is.
     */
    private boolean usingGraphicReference = true;
    
    // use a constant name to be able to restore parameters on a given manager
    private static final String PROPERTY_PREFIX="__IlvMapLabelLayout";

    /**
     * Creates a parameter set with default values.
     */
    public IlvMapLayoutParameters()
    {
    }
    
    /**
     * Gets the label offest.
     * @return the Label Offset
     * @see ilog.views.maps.labelling.IlvMapLayoutParameters#setLabelOffset(float)
     */
    public float getLabelOffset()
    {
        return labelOffset;
    }

    /**
     * Sets the offset between the label bounding box, and 
     * each separation path linked to this label.
     * @param labelOffset the new offset
     */
    public void setLabelOffset(float labelOffset)
    {
        this.labelOffset = labelOffset;
    }
    /**
     * Gets the offset (in pixels) between the graphic
     * and the bounding box of the obstacle.
     */
    public float getObstacleOffset()
    {
        return obstacleOffset;
    }

    /**
     * Sets the obstacleOffset (in pixel). This parameter define the distance
     * between the graphic object and the bounding box that represents 
     * it in the algorithm.
     * This bounding box is used to create obstacles for the labels.
     * @param obstacleOffset the new obstacle Offset
     */
    public void setObstacleOffset(float obstacleOffset)
    {
        this.obstacleOffset = obstacleOffset;
    }
    /**
     * <br>Gets the half path width of the label discretized separation 
     * path.  
     */
    public float getHalfPathWidth()
    {
        return halfPathWidth;
    }

    /**
     * Sets the label discretized half separation path width (in pixels).
     * For Point label, the label separation path is divised in two parts : 
     * up and down the reference point.
     * This parameter defines the side&#146;s Width of the point label 
     * separation path in the algorithm. When defining this value, you need 
     * to consider that a small value can lead to neglect the parts of the 
     * bounding box in the annealing movement calculations.
     * @param halfPathWidth the new path HalfWidth
     */
    public void setHalfPathWidth(float halfPathWidth)
    {
        this.halfPathWidth = halfPathWidth;
    }
    /**
     * <br>Gets the half path height of the label discretized separation 
     * path.
     */
    public float getHalfPathHeight()
    {
        return halfPathHeight;
    }

    /**
     * Sets the label discretized half separation path height (in pixels).
     * For Point label, the label separation path is divised in two parts : 
     * up and down the reference point.
     * This parameter defines the vertical side of the point label separation 
     * path in the algorithm. When defining this value, you need to consider 
     * that a small value can lead the algorithm to neglect the parts of the 
     * bounding box in the annealing movement calculations.
     * @param halfPathHeight the new path HalfHeight
     */
    public void setHalfPathHeight(float halfPathHeight)
    {
        this.halfPathHeight = halfPathHeight;
    }
    /**
     * <br>Gets the maximal distance of the label from the reference point on 
     * the path.
     */
    public float getMaxDistFromPath()
    {
        return maxDistFromPath;
    }

    /**
     * <br>Sets the maximal distance (in pixels) of the label from the reference 
     * point on the path.
     * For point label, the possible position of the label is governed by
     * the label separation path.
     * This parameter define the maximal distance of the label from the reference 
     * point on this separation path.
     * @param maxDistFromPath the new max distance of the label from the path
     */
    public void setMaxDistFromPath(float maxDistFromPath)
    {
        this.maxDistFromPath = maxDistFromPath;
    }
    /**
     * <br>Gets the preferred distance of the label from the reference point on 
     * the path.
     */
    public float getPreferredDistFromPath()
    {
        return preferredDistFromPath;
    }

    /**
     * <br>Sets the preferred distance of the label from the reference 
     * point on 
     * the separation path.
     * This value tells the algorithm that the label position evaluation must 
     * be centered at this distance of the reference point on the path.
     * Setting this parameter to 0 means that the preferred distance is the 
     * reference 
     * point
     * @param preferredDistFromPath the new preferred distance
     */
    public void setPreferredDistFromPath(float preferredDistFromPath)
    {
        this.preferredDistFromPath = preferredDistFromPath;
    }

    /**
     * The distance parameters are used during the layout steps as
     * an initial offset between obstacles and labels.
     */
    public float getDistFromOtherObstacles()
    {
        return distFromOtherObstacles;
    }

    /**
     * The distance (in pixels) parameters are used during the layout steps as
     * an initial offset between obstacles and labels.
     * @param distFromOtherObstacles the distance
     */
    public void setDistFromOtherObstacles(float distFromOtherObstacles)
    {
        this.distFromOtherObstacles = distFromOtherObstacles;
    }

    /**
     * <br>Gets the preferred direction of the label separation path for the
     * a point label.
     * @return the direction (IlvDirection.Bottom or IlvDirection.Top or IlvDirection.Left or IlvDirection.Right)
     */
    public int getPreferredDirection()
    {
        return preferredDirection;
    }

    /**
     * <br>Sets the preferred direction of the label separation path for a point label.
     * A point label is represented by a separation path in the shape of a cross 
     * having the reference point of the point label as center.
     * The preferred direction therefore indicates the preferred line of the cross. 
     * @param preferredDirection the new preffered direction
     */
    public void setPreferredDirection(int preferredDirection)
    {
        this.preferredDirection = preferredDirection;
    }

    /**
     * <br>Gets the obstacle Shape&#146;s algorithm
     * @return the obstacle shape
     */
    public int getObstacleShape()
    {
        return obstacleShape;
    }

    /**
     * <br>Sets the obstacle shape&#146;s algorithm : 
     * either rectangular or elliptical (for rectangular use IlvAnnealingPointLabelDescriptor.RECTANGULAR
     * for elliptical use IlvAnnealingPointLabelDescriptor.ELLIPTIC).
     * @param obstacleShape the new obstacle shape
     */
    public void setObstacleShape(int obstacleShape)
    {
        this.obstacleShape = obstacleShape;
    }

    /**
     * Configures the layout algorithm to use, when computing the intersection with the label,
     * the whole bounding box of the associated reference of the label <br>  
     * @param usingGraphicReference whether the reference graphic is used
     * @see ilog.views.maps.labelling
     */
    public void setUsingGraphicReference(boolean usingGraphicReference)
    {
        this.usingGraphicReference = usingGraphicReference;
    }

    /**
     * If it returns true, the layout algorithm uses, when computing the intersection with the label,
     * the whole bounding box of the associated reference of the label <br>  
     * Otherwise, the layout algorithm uses the reference point.
     * @see ilog.views.maps.graphic.IlvAnchoredLabel#getReference()
     * @see ilog.views.maps.labelling 
     */
    public boolean isUsingGraphicReference()
    {
        return usingGraphicReference;
    }

    public String toString()
    {
        StringBuffer paramsBuffer = new StringBuffer(64);
        paramsBuffer.append("IlvMapLayoutParameters "); // name of the class
        paramsBuffer.append("\n\t LabelOffset : "); // the first param
        paramsBuffer.append(getLabelOffset());
        paramsBuffer.append("\n\t ObstacleOffset : "); // the second param
        paramsBuffer.append(getObstacleOffset());
        paramsBuffer.append("\n\t HalfPathWidth : "); // the third param
        paramsBuffer.append(getHalfPathWidth());
        paramsBuffer.append("\n\t HalfPathHeight : "); // the fourth param
        paramsBuffer.append(getHalfPathHeight());
        paramsBuffer.append("\n\t MaxDistFromPath : "); // the fifth param
        paramsBuffer.append(getMaxDistFromPath());
        paramsBuffer.append("\n\t PreferredDistFromPath : "); // the sixth param
        paramsBuffer.append(getPreferredDistFromPath());
        paramsBuffer.append("\n\t DistFromOtherObstacles : "); // the seventh
                                                              // param
        paramsBuffer.append(getDistFromOtherObstacles());
        paramsBuffer.append("\n\t UsingGraphicReference : "); // the eighth param
        paramsBuffer.append(isUsingGraphicReference());
        // Only 1, 2, 4 and 8 are printable. The setter accepts any int, but toString throws
        // IllegalArgumentException for any other direction.
        paramsBuffer.append("\n\t PreferredDirection : "); // the nineth param
        String nval = null;
        switch (getPreferredDirection())
        {
            case 1:
                nval = "IlvDirection.Left";
                break;
            case 2:
                nval = "IlvDirection.Right";
                break;
            case 4:
                nval = "IlvDirection.Top";
                break;
            case 8:
                nval = "IlvDirection.Bottom";
                break;
            default:
                throw new IllegalArgumentException("Bad Preferred Direction : "
                                                   + getPreferredDirection());
        }
        paramsBuffer.append(nval);
        // Only 0 and 1 are printable. Any other obstacle shape makes toString throw
        // IllegalArgumentException.
        paramsBuffer.append("\n\t ObstacleShape : "); // the tenth param
        nval = null;
        switch (getObstacleShape())
        {
            case 0:
                nval = "IlvAnnealingPointLabelDescriptor.ELLIPTIC";
                break;
            case 1:
                nval = "IlvAnnealingPointLabelDescriptor.RECTANGULAR";
                break;
            default:
                throw new IllegalArgumentException("Bad Obstacle Shape : "
                                                   + getObstacleShape());
        }
        paramsBuffer.append(nval);

        return paramsBuffer.toString();
    }
    
    
    /**
     * Stores parameters as named properties of the maneger
     * concerned by the labeling
     * @param manager the owner of layers having labels
     * @param layoutParams the new parameters
     */
    public static void PutParameters(IlvManager manager,IlvMapLayoutParameters layoutParams)
    {
        {
            // Each parameter is written as its own named property. Storing again on the same
            // manager replaces the earlier values under the same names.
            manager.setNamedProperty(
                new IlvSingleValueNamedProperty(
                    PROPERTY_PREFIX + "LabelOffset", 
                    layoutParams.getLabelOffset()));
        }

        {
            manager.setNamedProperty(
                new IlvSingleValueNamedProperty(
                    PROPERTY_PREFIX + "ObstacleOffset", 
                    layoutParams.getObstacleOffset()));
        }

        {
            manager.setNamedProperty(
                new IlvSingleValueNamedProperty(
                    PROPERTY_PREFIX + "HalfPathWidth", 
                    layoutParams.getHalfPathWidth()));
        }

        {
            manager.setNamedProperty(
                new IlvSingleValueNamedProperty(
                    PROPERTY_PREFIX + "HalfPathHeight", 
                    layoutParams.getHalfPathHeight()));
        }

        {
            manager.setNamedProperty(
                new IlvSingleValueNamedProperty(
                    PROPERTY_PREFIX + "MaxDistFromPath", 
                    layoutParams.getMaxDistFromPath()));
        }

        {
            manager.setNamedProperty(
                new IlvSingleValueNamedProperty(
                    PROPERTY_PREFIX + "PreferredDistFromPath", 
                    layoutParams.getPreferredDistFromPath()));
        }

        {
            manager.setNamedProperty(
                new IlvSingleValueNamedProperty(
                    PROPERTY_PREFIX + "DistFromOtherObstacles", 
                    layoutParams.getDistFromOtherObstacles()));
        }

        {
            // The direction and the shape are stored as ints and the reference flag as a boolean.
            // GetParameters reads them back with intValue and booleanValue, so the stored types
            // must match.
            manager.setNamedProperty(
                new IlvSingleValueNamedProperty(
                    PROPERTY_PREFIX + "PreferredDirection", 
                    layoutParams.getPreferredDirection()));
        }

        {
            manager.setNamedProperty(
                new IlvSingleValueNamedProperty(
                    PROPERTY_PREFIX+"ObstacleShape", 
                    layoutParams.getObstacleShape()));
        }

        {
            manager.setNamedProperty(
                new IlvSingleValueNamedProperty(
                    PROPERTY_PREFIX+"UsingGraphicReference", 
                    layoutParams.isUsingGraphicReference()));
        }
    }

    
    /**
     * Reads parameters stored as named properties of the manager.
     * @param manager the owner of layers having labels
     * @return the parameters, with default values where no property is stored
     */
    public static IlvMapLayoutParameters GetParameters(IlvManager manager)
    {
        // Starts from the defaults, so a manager with no stored parameters, or only some of them,
        // still yields a complete set.
        IlvMapLayoutParameters layoutParams = new IlvMapLayoutParameters();
        {
            IlvNamedProperty prop=manager.getNamedProperty(PROPERTY_PREFIX+"LabelOffset");
            // The cast requires that any property under this name is an
            // IlvSingleValueNamedProperty. Anything else stored there throws ClassCastException.
            // The same holds for every block below.
            if (prop!= null)
                layoutParams.setLabelOffset(((IlvSingleValueNamedProperty)prop).floatValue());
        }

        {
            IlvNamedProperty prop=manager.getNamedProperty(PROPERTY_PREFIX+"ObstacleOffset");
            if (prop!= null)
                layoutParams.setObstacleOffset(((IlvSingleValueNamedProperty)prop).floatValue());
        }

        {
            IlvNamedProperty prop=manager.getNamedProperty(PROPERTY_PREFIX+"HalfPathWidth");
            if (prop!= null)
                layoutParams.setHalfPathWidth(((IlvSingleValueNamedProperty)prop).floatValue());
        }

        {
            IlvNamedProperty prop=manager.getNamedProperty(PROPERTY_PREFIX+"HalfPathHeight");
            if (prop!= null)
                layoutParams.setHalfPathHeight(((IlvSingleValueNamedProperty)prop).floatValue());
        }

        {
            IlvNamedProperty prop=manager.getNamedProperty(PROPERTY_PREFIX+"MaxDistFromPath");
            if (prop!= null)
                layoutParams.setMaxDistFromPath(((IlvSingleValueNamedProperty)prop).floatValue());
        }

        {
            IlvNamedProperty prop=manager.getNamedProperty(PROPERTY_PREFIX+"PreferredDistFromPath");
            if (prop!= null)
                layoutParams.setPreferredDistFromPath(((IlvSingleValueNamedProperty)prop).floatValue());
        }

        {
            IlvNamedProperty prop=manager.getNamedProperty(PROPERTY_PREFIX+"DistFromOtherObstacles");
            if (prop!= null)
                layoutParams.setDistFromOtherObstacles(((IlvSingleValueNamedProperty)prop).floatValue());
        }

        {
            IlvNamedProperty prop=manager.getNamedProperty(PROPERTY_PREFIX+"PreferredDirection");
            if (prop!= null)
                layoutParams.setPreferredDirection(((IlvSingleValueNamedProperty)prop).intValue());
        }

        {
            IlvNamedProperty prop=manager.getNamedProperty(PROPERTY_PREFIX+"ObstacleShape");
            if (prop!= null)
                layoutParams.setObstacleShape(((IlvSingleValueNamedProperty)prop).intValue());
        }

        {
            IlvNamedProperty prop=manager.getNamedProperty(PROPERTY_PREFIX+"UsingGraphicReference");
            if (prop!= null)
                layoutParams.setUsingGraphicReference(((IlvSingleValueNamedProperty)prop).booleanValue());
        }
        
        return layoutParams;
    }
    
    
}
