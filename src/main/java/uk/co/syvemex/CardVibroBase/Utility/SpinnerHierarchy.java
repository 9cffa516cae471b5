/*
 * Keeps three spinners in a plant, machine and point cascade: the selected plant decides which
 * machines are loaded, and the selected machine decides which points are loaded. Each level stores
 * a selected index that is clamped into its list whenever the list is refilled, so indices that
 * were saved or restored still work when a list has shrunk. Fill methods run top-down: setPlants()
 * calls setMachines(), which calls setPoints(). Each level reports its selection, an empty list
 * and the Editable flag of the selected record to the activity through SpinnerHierarchyListener.
 * The overloads that take a point ID follow the same chain but select the plant, machine and point
 * leading to that point.
 */
package uk.co.syvemex.CardVibroBase.Utility;

import static java.lang.Math.max;
import static java.lang.Math.min;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import uk.co.syvemex.CardVibroBase.ActivityBase;
import uk.co.syvemex.CardVibroBase.Database.MasterMachine;
import uk.co.syvemex.CardVibroBase.Database.MasterMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPlant;
import uk.co.syvemex.CardVibroBase.Database.MasterPlantHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPoint;
import uk.co.syvemex.CardVibroBase.Database.MasterPointHelper;
import uk.co.syvemex.CardVibroBase.ListenerInterface.SpinnerHierarchyListener;
import uk.co.syvemex.CardVibroBase.Utility.HMI.StringID;

/**
 * Registered as the item-selected listener of all three spinners; onItemSelected tells them apart
 * by comparing the parent view with each spinner field.
 */
public class SpinnerHierarchy implements OnItemSelectedListener {
    
    /**
     * Level codes passed with every SpinnerHierarchyListener callback to say which spinner the
     * event concerns.
     */
    public static final int EditPlant = 1;
    public static final int EditMachine = 2;
    public static final int EditPoint = 3;
    
    private Spinner spinnerPlants;
    private Spinner spinnerMachines;
    private Spinner spinnerPoints;
    private ArrayAdapter<HMI.StringID> adapterPlants;
    private ArrayAdapter<HMI.StringID> adapterMachines;
    private ArrayAdapter<HMI.StringID> adapterPoints;

    /**
     * Selected positions, where -1 means not yet chosen. Every fill method clamps these, so -1
     * becomes 0 once its list has entries.
     */
    private int plantIndex = -1;
    private int machineIndex = -1;
    private int pointIndex = -1;
    
    /**
     * The activity itself, cast in the constructor.
     */
    SpinnerHierarchyListener listener;

    /**
     * The adapters start empty, and nothing is loaded until a setPlants method is called. The
     * activity must implement SpinnerHierarchyListener, or the cast at the end throws
     * ClassCastException.
     */
    public SpinnerHierarchy(Spinner plant, Spinner machine, Spinner point, ActivityBase activity) {
        this.spinnerPlants = plant;
        this.spinnerMachines = machine;
        this.spinnerPoints = point;
        
        this.adapterPlants = new ArrayAdapter<StringID>(activity, android.R.layout.simple_spinner_item);
        this.adapterPlants.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinnerPlants.setAdapter(this.adapterPlants);

        this.adapterMachines = new ArrayAdapter<StringID>(activity, android.R.layout.simple_spinner_item);
        this.adapterMachines.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinnerMachines.setAdapter(this.adapterMachines);
        
        this.adapterPoints = new ArrayAdapter<StringID>(activity, android.R.layout.simple_spinner_item);
        this.adapterPoints.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinnerPoints.setAdapter(this.adapterPoints);
        
        // Indices passed in by a starting activity (see saveExtra). Bundle.getInt returns 0 for an
        // absent key, so extras without these keys select the first entries.
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            this.plantIndex = extras.getInt("plantIndex");
            this.machineIndex = extras.getInt("machineIndex");
            this.pointIndex = extras.getInt("pointIndex");
        }
        
        this.spinnerPlants.setOnItemSelectedListener(this);
        this.spinnerMachines.setOnItemSelectedListener(this);
        this.spinnerPoints.setOnItemSelectedListener(this);
        listener = (SpinnerHierarchyListener)activity;
       }

    /**
     * Reloads all plants and, when any exist, selects the clamped plantIndex and cascades into
     * setMachines(). For example, plantIndex 5 with three plants becomes min(max(5,0),2) = 2, and
     * -1 becomes 0. With no plants, the lower lists are cleared, all three levels report nothing
     * selected and every spinner is disabled, while plantIndex keeps its value.
     */
    public void setPlants() {
        adapterPlants.clear();
        
        MasterPlantHelper helper = new MasterPlantHelper();
        
        StringID[] ids = helper.getStringIDs(false);
        for (StringID item : ids) {
            adapterPlants.add(item);
        }
        
        if (adapterPlants.getCount() > 0) {
            spinnerPlants.setEnabled(true);
            plantIndex = min(max(plantIndex, 0),adapterPlants.getCount()-1);
            spinnerPlants.setSelection(plantIndex);
            // setMachines() runs before the plant notification, so the machine and point levels
            // have already reported by the time the listener hears EditPlant.
            setMachines();
            listener.onItemSelected(EditPlant);
        } else {
            adapterMachines.clear();
            adapterPoints.clear();
            listener.onNothingSelected(EditPlant);
            listener.onNothingSelected(EditMachine);
            listener.onNothingSelected(EditPoint);
            spinnerPlants.setEnabled(false);
            spinnerMachines.setEnabled(false);
            spinnerPoints.setEnabled(false);
        }
        // Reports the Editable flag of the selected plant, if there is one.
        checkPlantEnabled();
    }
    
    // Fills the plant list and selects the plant that owns the given point.
    public void setPlants(long PointID) {
        // Counts positions in adapterPlants so the plant owning the point's machine can be
        // selected. If no plant matches, plantIndex keeps whatever value it had before, clamped.
        int i = 0;

        // The point's machine supplies the PlantID to look for. A missing point leaves machine
        // null, so no plant is matched.
        MasterPoint point;
        MasterMachine machine = null;
        MasterPointHelper pointHelper = new MasterPointHelper();
        point = pointHelper.get(PointID);
        if (point != null) {
            MasterMachineHelper machineHelper = new MasterMachineHelper();
            machine = machineHelper.get(point.MachineID);
        }
        
        adapterPlants.clear();
        
        MasterPlantHelper helper = new MasterPlantHelper();

        StringID[] ids = helper.getStringIDs(false);
        for (StringID item : ids) {
            adapterPlants.add(item);
            if (machine != null && item.ID == machine.PlantID) {
                plantIndex = i;
            }
            i++;
        }
        
        if (adapterPlants.getCount() > 0) {
            spinnerPlants.setEnabled(true);
            // Clamped as in setPlants(), for when no matching plant was found.
            plantIndex = min(max(plantIndex, 0),adapterPlants.getCount()-1);
            spinnerPlants.setSelection(plantIndex);
        } else {
            // Unlike setPlants(), an empty list resets the index to -1, and no path of this
            // point-ID chain calls onItemSelected or onNothingSelected on the listener.
            plantIndex = -1;
            spinnerPlants.setEnabled(false);
        }
        // Called even with no plants; getPlantID() then returns null, so the machine and point
        // lists end up empty.
        setMachines(PointID);
        checkPlantEnabled();
    }

    /**
     * Reloads the machines of the selected plant, selects the clamped machineIndex and cascades
     * into setPoints(). When there are no machines, the point list is cleared and both levels
     * report nothing selected.
     */
    public void setMachines() {
        adapterMachines.clear();
        
        // plantIndex must already point into a filled adapterPlants; ArrayAdapter.getItem throws
        // on an out-of-range index, so callers fill and clamp the plant list before calling this.
        // With no plants there is no plant and no machine.
        StringID plant = getPlantID();
        if (plant != null) {
            MasterMachineHelper helper = new MasterMachineHelper();
            
            // Machines are filtered by their PlantId column against the selected plant's ID.
            StringID[] ids = helper.getStringIDs(false,"PlantId",plant.ID);
            for (StringID item : ids) {
                adapterMachines.add(item);
            }
        }
        
        if (adapterMachines.getCount() > 0) {
            spinnerMachines.setEnabled(true);
            
            this.machineIndex = min(max(machineIndex, 0),adapterMachines.getCount()-1);
            spinnerMachines.setSelection(machineIndex);
            this.setPoints();
            listener.onItemSelected(EditMachine);
        } else {
            adapterPoints.clear();
            listener.onNothingSelected(EditMachine);
            listener.onNothingSelected(EditPoint);
            spinnerMachines.setEnabled(false);
            spinnerPoints.setEnabled(false);
        }
        checkMachineEnabled();
    }
    
    /**
     * Works like setMachines() but selects the machine that holds PointID and continues with
     * setPoints(PointID), without listener selection callbacks. If the point is missing or its
     * machine is not under this plant, machineIndex keeps its earlier value, clamped.
     */
    public void setMachines(long PointID) {
        int i = 0;
        MasterPointHelper pointHelper = new MasterPointHelper();
        MasterMachineHelper machineHelper = new MasterMachineHelper();
        MasterPoint point = pointHelper.get(PointID);
        

        adapterMachines.clear();
        StringID plant = getPlantID();
        if (plant != null) {
            StringID[] ids = machineHelper.getStringIDs(false,"PlantId",plant.ID);
            for (StringID item : ids) {
                adapterMachines.add(item);
                if (point != null && item.ID == point.MachineID) {
                    machineIndex = i;
                }
                i++;
            }
        }
        if (adapterMachines.getCount() > 0) {
            spinnerMachines.setEnabled(true);
            this.machineIndex = min(max(machineIndex, 0),adapterMachines.getCount()-1);
            spinnerMachines.setSelection(machineIndex);
        } else {
            // getMachineID() checks the count first, so this -1 is never passed to getItem while
            // the list is empty.
            machineIndex = -1;
            spinnerMachines.setEnabled(false);
        }
        setPoints(PointID);
        checkMachineEnabled();
    }

    /**
     * Reloads the points of the selected machine, selects the clamped pointIndex and notifies
     * EditPoint whether or not any points were found. With no machine selected the list stays
     * empty.
     */
    public void setPoints() {
        adapterPoints.clear();
        
        StringID machine = getMachineID();
        if (machine != null) {
            MasterPointHelper helper = new MasterPointHelper();
            
            StringID[] ids = helper.getStringIDs(false,"MachineId",machine.ID);
            for (StringID item : ids) {
                adapterPoints.add(item);
            }
        }
        
        spinnerPoints.setEnabled(adapterPoints.getCount() > 0);
        if (adapterPoints.getCount() > 0) {
            spinnerPoints.setEnabled(true);
            pointIndex = min(max(pointIndex, 0),adapterPoints.getCount()-1);
            spinnerPoints.setSelection(pointIndex);
            listener.onItemSelected(EditPoint);
        } else {
            listener.onNothingSelected(EditPoint);
            spinnerPoints.setEnabled(false);
        }
        checkPointEnabled();
    }
    
    /**
     * Selects the entry whose ID equals PointID; if none matches, pointIndex keeps its previous
     * value, clamped into the list.
     */
    public void setPoints(long PointID) {
        // Position counter for matching PointID against the reloaded list.
        int i = 0;
        
        adapterPoints.clear();
        
        StringID machine = getMachineID();
        MasterPointHelper helper = new MasterPointHelper();
        if (machine != null) {  
          StringID[] ids = helper.getStringIDs(false,"MachineID",machine.ID);
          for (StringID item : ids) {
            adapterPoints.add(item);
              if (item.ID == PointID) {
                  pointIndex = i;
              }
            i++;
          }
        }
        spinnerPoints.setEnabled(adapterPoints.getCount() > 0);
        if (adapterPoints.getCount() > 0) {
            spinnerPoints.setEnabled(true);
            pointIndex = min(max(pointIndex, 0),adapterPoints.getCount()-1);
            spinnerPoints.setSelection(pointIndex);
        } else {
            spinnerPoints.setEnabled(false);
            pointIndex = -1;
        }
        checkPointEnabled();
    }

    /**
     * The setters only store an index; the spinners change at the next fill call, which clamps it.
     */
    public int getPlantIndex() {
        return this.plantIndex;
    }
    
    public void setPlantIndex(int value) {
        this.plantIndex = value;
    }
    
    public int getMachineIndex() {
        return this.machineIndex;
    }
    
    public void setMachineIndex(int value) {
        this.machineIndex = value;
    }
    
    public int getPointIndex() {
        return this.pointIndex;
    }
    
    public void setPointIndex(int value) {
        this.pointIndex = value;
    }
    
    /**
     * viewMode is passed straight to View.setVisibility, so it takes View.VISIBLE, View.INVISIBLE
     * or View.GONE.
     */
    public void setPointsVisible(int viewMode) {
        this.spinnerPoints.setVisibility(viewMode);
    }
    
    /**
     * Returns null for an empty list; otherwise plantIndex must lie inside the list, because
     * ArrayAdapter.getItem throws on an out-of-range position.
     */
    public StringID getPlantID() {
        return this.adapterPlants.getCount() == 0 ? null : this.adapterPlants.getItem(this.plantIndex);
    }
    
    public StringID getMachineID() {
        return this.adapterMachines.getCount() == 0 ? null : this.adapterMachines.getItem(this.machineIndex);
    }
    
    public StringID getPointID() {
        return this.adapterPoints.getCount() == 0 ? null : this.adapterPoints.getItem(this.pointIndex);
    }

    /**
     * Writes the indices under the keys the constructor reads from intent extras, so an activity
     * started with these extras opens on the same selection.
     */
    public void saveExtra(Bundle extras) {
        extras.putInt("plantIndex", this.plantIndex);
        extras.putInt("machineIndex", this.machineIndex);
        extras.putInt("pointIndex", this.pointIndex);
    }
    
    public void saveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("plantIndex", this.plantIndex);
        savedInstanceState.putInt("machineIndex", this.machineIndex);
        savedInstanceState.putInt("pointIndex", this.pointIndex);
    }

    /**
     * Reads back what saveInstanceState wrote. The spinners are not touched here; a later
     * setPlants() applies the indices, clamped.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        this.plantIndex = savedInstanceState.getInt("plantIndex");
        this.machineIndex = savedInstanceState.getInt("machineIndex");
        this.pointIndex = savedInstanceState.getInt("pointIndex");
    }
    
    /**
     * Updates the lists after a plant record is added or changed. A new record is appended and
     * selected as the last entry. For an existing one, the fresh item is inserted at plantIndex
     * and the old item removed, so plantIndex must be valid. setPlants() then clears and reloads
     * all three lists from the helpers, keeping the plantIndex just set, clamped.
     */
    public void reflashPlantSpinner(boolean newRecord, Long plantID){
        MasterPlantHelper helper = new MasterPlantHelper();
        StringID item = helper.getStringID(plantID);
        if (newRecord) {
            this.adapterPlants.add(item);
            this.plantIndex = this.adapterPlants.getCount()-1;
            spinnerPlants.setSelection(this.plantIndex);
        } else {
            StringID oldItem = this.adapterPlants.getItem(this.plantIndex);
            this.adapterPlants.insert(item, this.plantIndex);
            this.adapterPlants.remove(oldItem);
            this.spinnerPlants.setSelection(this.plantIndex);
        }
        this.setPlants();
    }

    /**
     * Same pattern for machines. The rebuild starts at setPlants(), so machines are reloaded for
     * the current plant and the machineIndex just set is reapplied, clamped.
     */
    public void reflashMachineSpinner(boolean newRecord, Long machineID){
        MasterMachineHelper helper = new MasterMachineHelper();
        StringID item = helper.getStringID(machineID);
        
        if (newRecord) {
            this.adapterMachines.add(item);
            this.machineIndex = this.adapterMachines.getCount()-1;
            spinnerMachines.setSelection(this.machineIndex);
        } else {
            StringID oldItem = this.adapterMachines.getItem(this.machineIndex);
            this.adapterMachines.insert(item, this.machineIndex);
            this.adapterMachines.remove(oldItem);
            this.spinnerMachines.setSelection(this.machineIndex);
        }
        this.setPlants();
    }
    
    /**
     * Same pattern for points. A new point also has its machine's ID passed to
     * MasterMachineHelper.updatePointIDs before the full rebuild through setPlants().
     */
    public void reflashPointSpinner(boolean newRecord, Long pointID){
        MasterPointHelper helper = new MasterPointHelper();
        
        StringID item = helper.getStringID(pointID);
        
        if (newRecord) {
            this.adapterPoints.add(item);
            this.pointIndex = this.adapterPoints.getCount()-1;
            spinnerPoints.setSelection(this.pointIndex);
            
            MasterPointHelper pointHelper = new MasterPointHelper();
            MasterPoint p = pointHelper.get(pointID);
            MasterMachineHelper machineHelper = new MasterMachineHelper();
            machineHelper.updatePointIDs(p.MachineID);
            
        } else {
            StringID oldItem = this.adapterPoints.getItem(this.pointIndex);
            this.adapterPoints.insert(item, this.pointIndex);
            this.adapterPoints.remove(oldItem);
            this.spinnerPoints.setSelection(this.pointIndex);
        }
        this.setPlants();
    }

    /**
     * Stores the new position for the spinner that fired and refills only the levels below it. A
     * plant change reloads machines and points, a machine change reloads points, and a point
     * change reloads nothing. The lower fills send their own listener callbacks before this
     * level's onItemSelected.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent == spinnerPlants) {
                this.plantIndex = position;
                this.setMachines();
                listener.onItemSelected(EditPlant);
                checkPlantEnabled();
            } else if (parent == spinnerMachines) {
                this.machineIndex = position;
                this.setPoints();
                listener.onItemSelected(EditMachine);
                checkMachineEnabled();
            } else if (parent == spinnerPoints) {
                this.pointIndex = position;
                listener.onItemSelected(EditPoint);
                checkPointEnabled();
            }
        
    }

    /**
     * Left empty; empty lists are reported to the listener by the fill methods.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }

    /**
     * Takes the selection from the spinner rather than from plantIndex, loads that plant and
     * passes its Editable flag to the listener. Nothing is reported when no item is selected or
     * the record is not found.
     */
    private void checkPlantEnabled() {
        StringID selectedID = (StringID) spinnerPlants.getSelectedItem();
        if (selectedID != null) {
            MasterPlantHelper helper = new MasterPlantHelper();
            MasterPlant plant = helper.get(selectedID.ID);
            if (plant != null) {
                listener.onEnableChange(EditPlant, plant.Editable);
            }
        }
    }
    
    /**
     * Same check as checkPlantEnabled(), applied to the selected machine.
     */
    private void checkMachineEnabled() {
        StringID selectedID = (StringID) spinnerMachines.getSelectedItem();
        if (selectedID != null){
            MasterMachineHelper helper = new MasterMachineHelper();
            MasterMachine machine = helper.get(selectedID.ID);
            if (machine != null){
                listener.onEnableChange(EditMachine, machine.Editable);
            }
        }
    }
    
    /**
     * Same check as checkPlantEnabled(), applied to the selected point.
     */
    private void checkPointEnabled() {
        StringID selectedID = (StringID) spinnerPoints.getSelectedItem();
        if (selectedID != null){
            MasterPointHelper helper = new MasterPointHelper();
            MasterPoint point = helper.get(selectedID.ID);
            if (point != null) {
                listener.onEnableChange(EditPoint, point.Editable);
            }
        }
    }

}
