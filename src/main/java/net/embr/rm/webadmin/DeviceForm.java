package net.embr.rm.webadmin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/** Form of the device pages: action, selected MAC addresses and a follow-up step's data. */
public class DeviceForm extends ActionForm {

  private String action;
  private List selectionList = new ArrayList();
  private ActionForm auxiliaryForm;
  private String deviceCount;

  public String getAction() {
    return (action);
  }

  public void setAction(String action) {
    this.action = action;
  }

  public List getSelectionList() {
    // The live list, so a change to it changes the form.
    return (selectionList);
  }

  public void setSelectionList(List selectionList) {
    this.selectionList = selectionList;
  }

  /** Sets the selection from the pages' fields named "selection". */
  public void setSelection(String[] macs) {
    // Copied, since Arrays.asList gives a fixed-size list that cannot grow.
    selectionList = new ArrayList(Arrays.asList(macs));
  }

  public ActionForm getAuxiliaryForm() {
    return (auxiliaryForm);
  }

  public void setAuxiliaryForm(ActionForm auxiliaryForm) {
    this.auxiliaryForm = auxiliaryForm;
  }

  public String getDeviceCount() {
    return (deviceCount);
  }

  public void setDeviceCount(String deviceCount) {
    // Text, for example "2" after two MACs are staged.
    this.deviceCount = deviceCount;
  }

  /** Clears the selection, as unchecked boxes send nothing. */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    // A new list, so a list that getSelectionList handed out earlier is left unchanged.
    selectionList = new ArrayList();
  }
}
