package ilog.views.maps.symbology.swing;

import ilog.views.IlvNamedProperty;
import ilog.views.event.NamedPropertyEvent;
import ilog.views.event.NamedPropertyListener;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.util.IlvXMLConnector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 *
 * This class serializes an {@link ilog.views.sdm.IlvSDMModel} that represents data
 * and symbology. It cannot be directly instantiated, all interesting methods are
 * static:
 * <ul>
 * <li>{@link #GetPersistentSDMModel(ilog.views.sdm.IlvSDMEngine,IlvPersistentSDMNodeFactory,boolean)}:
 * The method to use to associate a model to an <code>IlvSDMEngine</code>.</li>
 * </ul>
 *
 * <p>If an engine has an associated model and you try to associate another one,
 * the original model will be replaced by the new one, and the elements of the original
 * model will be lost.
 *
 * <p>The data stored in a model may need to be persisted in a specific format.
 * To provide support to persist the data stored in the node objects, this class
 * provides an {@link IlvPersistentSDMNodeFactory} object that is responsible for
 * the node persistency.
 *
 */
public class IlvPersistentSDMModelProperty
    extends IlvNamedProperty
{

  private IlvPersistentSDMModelXMLConnector xmlConnector;

  private static final String MODEL_KEY="model";
  private static final String DATA_KEY="data";

  /**
   * The named-property lookup in GetPersistentSDMModel relies on this name. The first constructor
   * passes the same literal.
   */
  static final String PROPERTY_NAME = "__STP__";
  
  private IlvSDMModel model;
  private IlvPersistentSDMNodeFactory nodeFactory;

  void setNodeFactory(IlvPersistentSDMNodeFactory factory) {
    // The context is pushed only when the factory actually changes. This hands a context read from
    // a stream to the newly set factory.
    if (nodeFactory != factory) {
      nodeFactory=factory;
      if ((persistentContext != null) && (nodeFactory != null)) {
        nodeFactory.setPersistentContext(persistentContext);
      }
    }
  }

  /**
   * Both fields hold stream data only until attach consumes the model text. They are not copied
   * into the serialized form.
   */
  private transient String serializedModel;
  private transient IlvPersistentObject persistentContext;

  /**
   * @param model The model to persist.
   */
  private IlvPersistentSDMModelProperty(IlvSDMModel model) {
    super("__STP__");
    this.model=model;
    nodeFactory=null;
    serializedModel=null;
    persistentContext=null;
  }
  
  // Copy constructor
  private IlvPersistentSDMModelProperty(IlvPersistentSDMModelProperty other) {
    super(PROPERTY_NAME);
    model = other.model;
    nodeFactory = other.nodeFactory;
    serializedModel = other.serializedModel;
    persistentContext = other.persistentContext;
  }

  /**
   * Writes the persistent context and the model.
   * @param out The output stream.
   */
  @Override
  public void write(IlvOutputStream out) throws IOException {
    // Write order is the base fields, then the optional context under DATA_KEY, then the model XML
    // under MODEL_KEY. The stream constructor tolerates a missing DATA_KEY.
    super.write(out);
    if (nodeFactory != null) {
      IlvPersistentObject persistentContext =
          nodeFactory.getPersistentContext();
      if (persistentContext != null) {
        out.write(DATA_KEY, persistentContext);
      }
    }
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    getXMLConnector().writeXML(model, byteStream, null, null);
    // toString uses the platform default charset, and attach decodes with getBytes() in the same
    // default charset.
    String xml = byteStream.toString();
    out.write(MODEL_KEY, xml);
  }

  /**
   * Returns the XML Connector. If there is none, a default one is created.
   * @return The XML Connector.
   */
  public IlvPersistentSDMModelXMLConnector getXMLConnector() {
    // The connector captures the factory current at creation. A factory set later through
    // setNodeFactory does not reach an existing connector.
    if (xmlConnector == null) {
      xmlConnector = new IlvPersistentSDMModelXMLConnector(nodeFactory);
      xmlConnector.setSavingPropertyTypes(true);
    }
    return xmlConnector;
  }
  
  /**
   * Replaces the XML Connector used to read and write the model.
   * @param xmlConnector The new XML Connector.
   */
  public void setXMLConnector(IlvPersistentSDMModelXMLConnector xmlConnector) {
    this.xmlConnector = xmlConnector;
  }


  /**
   * Constructs an SDM model property and reads it from an input stream.
   * @param in The input stream.
   * @exception IlvReadFileException Raised when an error occurred while reading
   * the file.
   */
  public IlvPersistentSDMModelProperty(IlvInputStream in)
    throws IlvReadFileException {
    super(in);
    try {
      // A missing context field is not an error; the context stays null.
      this.persistentContext = in.readPersistentObject(DATA_KEY);
    } catch (IlvFieldNotFoundException exception){
    }
    try {
      String str = in.readString(MODEL_KEY);
      this.serializedModel = str;
    } catch (IlvFieldNotFoundException exception) {
    }
    // A property read from a stream has no model until attach installs the serialized text into an
    // engine.
    this.model = null;
    this.nodeFactory = null;
  }

  /**
   * Makes a copy of the property.
   */
  @Override
  public IlvNamedProperty copy() {
    // The copy shares the model, factory and context references. It does not share the connector,
    // which is created again on first use.
    return new IlvPersistentSDMModelProperty(this);
  }

  /**
   * Evaluates whether this property is not empty.
   */
  public boolean isPersistent() {
    // False when no model is attached or the model holds no objects.
    return model != null && model.getObjects().hasMoreElements();
  }

  /**
   * Returns the Model property of the grapher given in argument. The model is
   * the one in the <code>engine</code> or in the grapher's named property or a
   * new transient one.
   *
   * @param engine The SDM engine holding the transient model. If the
   * engine does not have a model, the transient model is installed in the
   * engine.
   * @param nodeFactory A factory to create nodes.
   * @param createPropListener Whether a NamedPropertyListener should be
   * created, which makes the engine track the model stored in the named
   * property.
   */
  public static IlvPersistentSDMModelProperty GetPersistentSDMModel(
      final IlvSDMEngine engine,
      final IlvPersistentSDMNodeFactory nodeFactory,
      boolean createPropListener) {

    if (engine == null) {
      return null;
    }
    IlvPersistentSDMModelProperty result =
      (IlvPersistentSDMModelProperty) engine.getGrapher().
      getNamedProperty(PROPERTY_NAME);
    // With no property on the grapher, the engine's current model is wrapped. Otherwise the
    // existing property, possibly read from a file, is attached to the engine.
    if (result == null) {
      // set the transient one as the grapher model
      result = new IlvPersistentSDMModelProperty(engine.getModel());
      result.setNodeFactory(nodeFactory);
      engine.getGrapher().setNamedProperty(result);
    }
    else {
      result.setNodeFactory(nodeFactory);
      result.attach(engine);
    }
    if (createPropListener) {
      engine.getGrapher().addNamedPropertyListener(new NamedPropertyListener() {
          public void propertyChanged(NamedPropertyEvent event) {
            Object value = event.getNewValue();
            if (value instanceof IlvPersistentSDMModelProperty) {
              final IlvPersistentSDMModelProperty sdmmp =
                (IlvPersistentSDMModelProperty) value;
              // attach is deferred to the Swing event thread and runs after the current
              // property-change notification returns.
              SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    sdmmp.setNodeFactory(nodeFactory);
                    sdmmp.attach(engine);
                  }
                });
            }
          }
        });
    }
    return result;
  }

  protected void attach(IlvSDMEngine engine) {
    // Serialized text is read into the engine's existing model rather than replacing it. The text
    // is cleared before reading, so a second attach never reads it again. A read failure is only
    // printed and can leave the model partly filled. A property that already holds a model
    // switches the engine to that model instead.
    if (model == null) {
      if (serializedModel != null) {
        ByteArrayInputStream is = new ByteArrayInputStream(serializedModel.getBytes());
        model = engine.getModel();
        serializedModel = null;
        try {
          getXMLConnector().readXML(model, is, false, null);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    } else {
      engine.setModel(model);
    }
  }
}
