package wcds.data;

import hec.client.ClientApp;
import hec.data.AbstractDataApp;
import hec.data.AbstractDataSet;
import hec.data.location.LocationTemplate;
import hec.data.meta.Catalog;
import hec.data.meta.CatalogTemplate;
import hec.data.meta.CatalogTemplateProducer;
import hec.data.tx.DataSetTx;
import hec.data.tx.DescriptionTx;
import hec.lang.UserId;
import hec.msgsystem.ObservableActionCallbackImpl;
import hec.msgsystem.ObservableActionCallbackPool;

import java.awt.Component;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;

import rma.util.RMAIO;

import wcds.dbi.RmiDbiWrapper;
import wcds.lang.Action;
import wcds.lang.DssAction;
import wcds.lang.UpdateAction;
import wcds.lang.WcdsProperties;

/**
 * Sends actions to the DBI through pooled callbacks and caches retrieved catalogs by their SQL
 * query so later edits can be mirrored locally.
 */
public class DbiDataApp extends AbstractDataApp
  implements Observer {
	    
    String _name = null;
    String to = "DBI";    
    RmiDbiWrapper _dbiWrapper;
    Map _catalogMap = new HashMap();

    /**
     * Callback objects are reused from this pool; each one borrowed must be returned after its
     * request completes.
     */
    ObservableActionCallbackPool _pool = new ObservableActionCallbackPool(5);
    String _officeId;

    protected DbiDataApp(String officeId,  String name, RmiDbiWrapper dbiWrapper) {
	super();
        _officeId = officeId;
	_name = name;
	_dbiWrapper = dbiWrapper;
	// Need to load the properties file
        WcdsProperties.load();		
    }

    public boolean isLoggedOn() {
	if(_dbiWrapper == null)
	  return false;
	  
	return _dbiWrapper.isLoggedOn();	
    }
    
    public void closeDbi() {
	_dbiWrapper.close();
    }
    
    public String getOfficeId() {
      return _officeId;
    }

    /**
     * Rebuilds the sender name as "cavi", then "-" and the workspace title when a workspace
     * exists, then "-" and the user id, e.g. "cavi-Proj-jdoe".
     */
    public void setDbi(RmiDbiWrapper dbiWrapper) {
      _dbiWrapper = dbiWrapper;
      if(_dbiWrapper != null) {
	_officeId = dbiWrapper.getOfficeId();
	StringBuffer name = new StringBuffer("cavi");
	if(ClientApp.app().Workspace() != null) {
	  name.append("-");
	  name.append(ClientApp.app().Workspace().getTitleName());
	}	    

	name.append("-");
	name.append(UserId.getUserId());
        _name = name.toString();
      }
    }
    
    public static DbiDataApp getDbiDataApp() {
      return (DbiDataApp) app();
    }
    
    public RmiDbiWrapper getDbi() {
      return _dbiWrapper;
    }

    /**
     * This method takes any type of DataSet and sends it to the dbi.
     * On return, the Action object is queried for the return value:
     * "T" means success
     * anything else means there was an error message.
     */
	 
    public AbstractDataSet retrieve(Component component,  AbstractDataSet abstractDataSet) {
	Action action = new Action(abstractDataSet, abstractDataSet.toString(), 1000, to, _name);
	Action returnAction = (Action) processAction(action);
	if (returnAction == null)
	  return null;
	  
	// "T" in any case marks success; any other return value is treated as the error text.
	if (returnAction.getReturnValue().equalsIgnoreCase("T"))
	    return (AbstractDataSet) returnAction.getData();
	else 
	    postError(component, returnAction);
	return null;    
    }
    
    void postError(Component component, Action action) {
      String err = action.getReturnValue();
      if(component != null)
	RMAIO.postError(component, err);
      else 
	System.out.println(err);      
    }
    
    public DssAction performDssAction(DssAction dssAction) {
	return (DssAction)processAction(dssAction); 
    }

    
    /**
     * used only for timeseries data
     */
    public boolean storeTimeSeriesData(Component component, DataSetTx dataset, int replaceRule, boolean overrideProtection) {
	Action action = new Action(dataset, dataset.getDescriptionTx().toString(), 2000, replaceRule, to, _name);
	action.setOverrideProtection(overrideProtection);
	Action returnAction = (Action) processAction(action);

	if (returnAction == null)
	  return false;
	else if (returnAction.getReturnValue().equalsIgnoreCase("T"))
	    return true;
	else 
	    postError(component, returnAction);

	return false;
     }


    /**
     * This is a store which results in an insert for a new object or an update if the object
     * already exists.  This update is based on key, and assumes that the key of the new object
     * has not changed.  That is, one of the non-key values for this object have changed a different
     * object.
     * @param component the Component that is associated with this action
     * @param data CatalogTemplateProducer object that should be sent to the dbi
     */
    public boolean store(Component component, CatalogTemplateProducer data) {
	return store(component, (CatalogTemplateProducer)null, data);
    }
    
    /**
     * This is a store which results in an update where the original object is defined by "oldData".
     * If oldData is null then this store will result in an insert.<br>
     * On return, the Action object is queried for the return value:
     * "T" means success
     * anything else means there was an error message.
     * @param component the Component that is associated with this action
     * @param oldData the original object that is to be updated.
     * @param newData The new version of the object that is to be stored into the dbi.
     * @return boolean 
     */
    public boolean store(Component component,  CatalogTemplateProducer oldData, CatalogTemplateProducer newData) {	
	Action action= null;
	// An update is sent only when oldData is present and differs from newData; an equal oldData is
	// sent as a plain store.
	if(oldData != null && !oldData.equals(newData)) {
	    action = new UpdateAction(oldData, oldData.toString(), newData, newData.toString(),
           		   		  to, _name);
	}else {
	    action= new Action(newData, newData.toString(), 2000, to, _name);
	}
	
	Action returnAction = (Action) processAction(action);
	
	if (returnAction == null) {
	  return false;
	}else if (returnAction.getReturnValue().equalsIgnoreCase("T")){
	  // Local catalogs change only after the DBI reports success, so the cache never shows
	  // unstored data.
	  updateCatalog(component, oldData, newData);
	  return true;
	}else {
	  postError(component, returnAction);
	  return false;
	}
    }
    
    /**
      * This will attempt to remove an object from the catalog which corresponds to the current
      * app.
      */
    void deleteFromCatalog(CatalogTemplateProducer data) {	
	// Only a catalog already cached under the same SQL is edited. Removing a location also removes
	// matching rows from the cached description catalog, keyed by location column 1 and
	// description column 0.
	CatalogTemplate cattempl = data.getCatalogTemplate();
	if(cattempl != null) {
	  String catSql = cattempl.buildSqlQuery();
	  Catalog cat = (Catalog) _catalogMap.get(catSql);
	  if(cat != null) {
	      List list = data.convertToList();
              cat.remove(list);
	    
  	      String locSql = LocationTemplate.getLocationCatalogTemplate().buildSqlQuery();
	      if(catSql.equals(locSql)) {
 	        String descSql = DescriptionTx.getDescriptionTxCatalogTemplate().buildSqlQuery();
	        Catalog descCat = (Catalog) _catalogMap.get(descSql);
	        if(descCat != null) {
 	            int locColumn = 1;
		    int descColumn = 0;
                    descCat.remove(locColumn, descColumn, list);
	        }
	      }
	  }
	}
    }
    
    /**
      * This will attempt to either insert a new object in to the catalog or update
      * an existing object in the catalog which corresponds to the current app.
      */
    void updateCatalog(Component component, CatalogTemplateProducer oldData, CatalogTemplateProducer newData) {	
	// Mirrors a successful store into a catalog already held in the cache. An insert is skipped if
	// the row already exists, so a repeated store does not duplicate it.
	CatalogTemplate cattempl = newData.getCatalogTemplate();
	if(cattempl != null) {

	  boolean tf = false;
	  String catSql = cattempl.buildSqlQuery();
	  Catalog cat = (Catalog) _catalogMap.get(catSql);
	  // Nothing to update if this catalog has not been retrieved yet
	  if(cat == null)
	    return;

	  List newList = newData.convertToList();

	  if(oldData != null) {
	      List oldList = oldData.convertToList();
	      tf = cat.update(oldList, newList);
	    
  	      String locSql = LocationTemplate.getLocationCatalogTemplate().buildSqlQuery();
	      // Location changes are carried into the description catalog as well, matching location
	      // column 1 to description column 0.
	      if(catSql.equals(locSql)) {
 	        String descSql = DescriptionTx.getDescriptionTxCatalogTemplate().buildSqlQuery();
	        Catalog descCat = (Catalog) _catalogMap.get(descSql);
	        if(descCat != null) {
 	            int locColumn = 1;
		    int descColumn = 0;
                    descCat.update(oldList, newList, locColumn, descColumn);
	        }
	      }
	  } else {
	     if(!cat.contains(newList, false)) {
	       tf = cat.add(newList);
	     }
	  }
	}	
    }

    /**
     * This method will request a catalog from the dbi, or from the local map, if it 
     * has already been requested.
     * On return, the Action object is queried for the return value:
     * "T" means success
     * anything else means there was an error message.
     * @param catTemplate CatalogTemplate that should be sent to the dbi
     * @return Catalog
     */
    public Catalog retrieveCatalog(Component component,  CatalogTemplate catTemplate) {
      // The SQL text is the cache key, so templates that build identical queries share one
      // Catalog.
      String query = catTemplate.buildSqlQuery();
      Object obj = _catalogMap.get(query);
      if(obj instanceof Catalog) {
	return (Catalog) obj;
      }

      Action catRetrieveAction = new Action(catTemplate, catTemplate.buildSqlQuery(), 1000, to, _name);
      
	Action returnAction = (Action) processAction(catRetrieveAction);
	if (returnAction == null)
	  return null;
	  
	obj = returnAction.getData();
	// Only a Catalog result is cached; anything else is reported as an error and retried on the
	// next call.
	if(obj instanceof Catalog) {
	    _catalogMap.put(catTemplate.buildSqlQuery(), obj);
	    return (Catalog) obj;
	}
	
	postError(component, returnAction);
	return null;    
    }

    /**
     * This method takes any type of Object and sends it to the dbi.
     * On return, the Action object is queried for the return value:
     * "T" means success
     * anything else means there was an error message.
     * @param transaction the object that should be sent to the dbi
     * @return Serializable an object, which is null if a problem occured;
     */
    Serializable processAction(Serializable transaction) {
      // Blocks until the DBI replies. Returns null if sending fails or any exception is thrown;
      // both are printed, not passed to the caller.
      Serializable returnData = null;
      
      ObservableActionCallbackImpl oac =
        (ObservableActionCallbackImpl) _pool.getObject();	
      // Register before sending so the notify from update() cannot come before this object is
      // observing.
      oac.addObserver(this);       

      try {	
	oac.setAction(transaction);
	if (_dbiWrapper.sendToDbi(oac, false)) {
          oac.waitForReturn();
	  returnData = (Serializable) oac.getAction();
	}
	else {
	  System.out.println("Failed to send transation to DBI");
	}
      } catch (Exception re) {
	 System.out.println("Error processing Action on DBI  "+re);
      }
	// Reached on every path, so the callback always leaves this observer and goes back to the
	// pool.
	oac.deleteObserver(this);
      _pool.returnObject(oac);
      return returnData;
    }

    /**
     * "o" must be of type ObservableActionCallbackImpl.
     * This is being used instead of a standard callback because multiple threads have access
     * to the same messaging system.  Every thread can receive a message that was meant for
     * any other thread.  This is very confusing if every thread is trying to extract its own
     * return message.  So the thread waits on its own callback object, which is notified here.
     */
    public void update(Observable o, Object arg) {
      if(o instanceof ObservableActionCallbackImpl) {
        ObservableActionCallbackImpl oac = (ObservableActionCallbackImpl)o;
	synchronized (oac) {
	  // Wakes the thread waiting in waitForReturn on this same callback object.
	  oac.notify();
	}
      }
    }

    /**
      * Sends a delete to the dbi using the CatalogTemplateProducer object.
      */
    public boolean deleteData(Component component,  CatalogTemplateProducer data) {
      Action action = new Action(data, data.toString(), 3000, 3100, to, _name);
      // Key and all deletes clear the cached catalog row on success; this data-only delete leaves
      // the catalogs as they are.
      return delete(component, action, data, false);
    }    

    /**
      * Sends a delete to the dbi using the CatalogTemplateProducer object.
      * The key object is passed in - that is all data for a given key should be deleted.
      */
    public boolean deleteKey(Component component,  CatalogTemplateProducer data) {         
      Action action = new Action(data, data.toString(), 3000, 3200, to, _name);
      return delete(component, action, data, true);
    }

    /**
     * This method deletes all data associated with an object.  For instance
     * if a filter is sent to the method, catalogs, datasets, filters, maps, etc.
     * associated with the object will be deleted.
     * @param component
     * @param data object whose information is used to determine the sql for the delete
     * @return boolean true if sucessful, otherwise false
     */
    public boolean deleteAll(Component component,  CatalogTemplateProducer data) {
      Action action = new Action(data, data.toString(), 3000, 3300, to, _name);
      return delete(component, action, data, true);
    }   

    /**
     * This is the method that ultimately is used to send the delete action to
     * the dbi.  It should not be used without calling one of the "deleteSOMETHING"
     * methods described above.
     */
    boolean delete(Component component, Action action, CatalogTemplateProducer data, boolean removeFromCatalog) {
      // Nothing is sent unless the user answers Yes; No or a closed dialog returns false.
      int ret = RMAIO.postYesNoWarning(component, "Are you certain you want to delete: "+data.toString());
      if (ret == JOptionPane.YES_OPTION) {
	Action returnAction = (Action) processAction(action);
	
	if (returnAction == null) {
	  return false;
	} else if (returnAction.getReturnValue().equalsIgnoreCase("T")){
	  if(removeFromCatalog)
	    deleteFromCatalog(data);
	  return true;
	} else {	  
	   postError(component, returnAction);
	}
      }

      return false;
    }   

    public static DbiDataApp buildApp(String officeId, String name, RmiDbiWrapper w) {
      // Replaces the shared application instance returned by getDbiDataApp.
      _app = new DbiDataApp(officeId, name, w);
      return (DbiDataApp) _app;
    }
    
    public static DbiDataApp buildApp(String name, RmiDbiWrapper w) {
      // The office id comes from the wrapper, so w must not be null here.
      String officeId = w.getOfficeId();
      return buildApp(officeId, name, w);
    }

}
