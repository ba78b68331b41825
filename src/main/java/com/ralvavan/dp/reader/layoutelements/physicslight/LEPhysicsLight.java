/*
 * Runs a physics simulation built from the parent container's children, optionally pushed by the
 * device accelerometer, and applies named actions that reset it or switch bodies on and off.
 * onPreload creates the controller and gesture listener with the simulation paused. onStart
 * launches a background thread that builds the world and then unpauses it, and it registers the
 * sensor listener. onPause interrupts that thread and pauses the world, and onUnload resets the
 * simulation and unregisters the sensor. Sensor readings are mapped to screen axes in a shared
 * PointF that the controller reads.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.ralvavan.dp.reader.engine.VisibilityListener;
import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsDebugView;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

import java.util.List;
import java.util.Map;

/**
 * LEPhysicsLight class manage renderer, animation and actions for lel_physicsLight
 * 
 */
public class LEPhysicsLight extends LayoutElement<LEPhysicsLightDescription> implements SensorEventListener, ActionListener<Map<String, String>> {
	
            /** The physics world. */
	private PhysicsLightController physicsWorld;
	
	/** The debug view. Use for debug only. */
	private PhysicsDebugView debugView;
	
	/** The event well listener. */
	private PhysicsLightGestureListener eventWellListener;
	
	/** Use to handle the accelerometer. */
	private SensorManager sensorManager;
	
	/** The accelerometer. */
	private Sensor accelerometer;
     
        /** The acceleration force value. */
	private PointF acceleration;
	
	/** The Simulation thread. */
        private Thread simulationThread;
        
	/**
	 * The simulation runnable
	 */
	private Runnable simulationRunnable = new Runnable()
        {
        	// Runs on simulationThread, so createWorld and setLoadContentState execute off the UI
        	// thread. The drag and pause flags set here mirror the ones cleared in onPreload.
        	public void run() 
            {
        		physicsWorld.createWorld();
        		// Only start the simulation if the thread was not stopped while building the world
        		if (!Thread.currentThread().isInterrupted())
        		{
        			physicsWorld.dragAnimating = true;
				physicsWorld.setPaused(false);
				// Notify the reader that this layout element is loaded and its content is ready to be shown
				setLoadContentState(Status.LoadState.Loaded);
        		}
        	} 
        };

        /**
        * The constructor of <code>LEPhysicsLight</code>.
        * <p>
        * The parameter is mostly a <code>Activity</code>.
        * @param context The context.
        */
	public LEPhysicsLight(final Context context) 
	{
		super(context);
	}
        
        @Override
	public void onPreload() 
        {
		// Loaded is set only by the simulation runnable, so the element stays Loading until a
		// started thread finishes building the world without being interrupted.
		setLoadContentState(Status.LoadState.Loading);		
         
                // Instantiate physics world
		physicsWorld = new PhysicsLightController(_layoutElementDescription,
				_parentLayoutContainer.getChildrenCollection(), this);
                
		// TouchListener attributed is for moving element on physics world
		eventWellListener = new PhysicsLightGestureListener(this, physicsWorld);	
		// The world starts paused and not drag-animating, so nothing moves before onStart's thread
		// has built it.
		physicsWorld.dragAnimating = false;
		physicsWorld.setPaused(true);
		
        }
	
	@Override
    public void onLoad()
    {
		// The background is set only when the description has a colour; the RGBA string is
		// reordered to ARGB before Color.parseColor reads it.
		if(_layoutElementDescription.getBGroundColor() != null)
		{
			this.setBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(_layoutElementDescription.getBGroundColor())));
		}
	}        
        
	@Override
        public void onActivityPause() 
        {
		// Pausing first interrupts the thread and pauses the world before onUnload resets the
		// simulation and removes the sensor listener.
		onPause();
		onUnload();
	}
	
        @Override
	public void onActivityResume() 
        {
		// Resume reruns the full start path: a new thread rebuilds the world and the sensor is
		// registered again, undoing what onActivityPause tore down.
		onStart();
	}
	
        @Override
	public void onStart() 
        {
                //Start simulation thread
                simulationThread = new Thread(simulationRunnable);
                // A finished Thread cannot be started again, so each start creates a fresh one
                // around the same runnable.
                simulationThread.start();
                
		//Add accelerometer to physics world
		acceleration = new PointF();
		if(_layoutElementDescription.getAccelerometer())
		{
			sensorManager = (SensorManager) getContext().getSystemService(
					Context.SENSOR_SERVICE);
			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);			
			// getDefaultSensor returns null when the device has no accelerometer. Then no listener
			// is registered and no onShow is sent, and onUnload's matching null check skips the
			// unregistration and onHide.
			if (accelerometer != null) 
			{
				sensorManager.registerListener(this, accelerometer,
						SensorManager.SENSOR_DELAY_NORMAL);	
				
				// Every registered VisibilityListener gets onShow only when the sensor listener
				// was actually registered. This pairs with the onHide sent in onUnload.
				DispatchListenersManager.getInstance()
				.perform(new DispatchEvent(VisibilityListener.class)
				{
					@Override
					public void dispatch(Object listener) 
					{
						((VisibilityListener)listener).onShow();
					}
			    });
			}
		}			
		
                //if debug, draw physics world on screen
		if(_layoutElementDescription.isDebugActivate())
		{
			// In debug mode the element turns red, and a debug view of the controller's bodies is
			// added to the parent container. setWillNotDraw(false) keeps this view's own drawing
			// from being skipped.
			this.setBackgroundColor(Color.RED);
			debugView = new PhysicsDebugView(getContext(), physicsWorld.description.getBodyList(), getBounds());		
			this.setWillNotDraw(false);	
                        getLayoutContainerParent().addView(debugView);
		}
	}
	
        @Override
	public void onPause()
	{
		// interrupt only sets the flag that the runnable checks after createWorld returns. It does
		// not wait for the thread to end.
		if (simulationThread != null && simulationThread.isAlive())
		{
			simulationThread.interrupt();
		}
		physicsWorld.setPaused(true);
	}
		
        @Override
	public void onUnload()
	{
		//stop simulation
		physicsWorld.resetSimulation();
                
		physicsWorld.dragAnimating = false;
		//remove listeners to sensor if needed
		if(_layoutElementDescription.getAccelerometer())
		{
			// accelerometer is only assigned inside onStart's accelerometer branch, so a non-null
			// value means the listener was registered there.
			if(accelerometer != null)
			{
				sensorManager.unregisterListener(this);	
				
				DispatchListenersManager.getInstance()
				.perform(new DispatchEvent(VisibilityListener.class)
				{
					@Override
					public void dispatch(Object listener) 
					{
						((VisibilityListener)listener).onHide();
					}
			    });	
			}
		}	
	}
        
	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
                // Detaching pauses and interrupts the thread first, then stops the simulation and
                // resets the world. onDestroy does the same stop and reset without the pause.
                onPause();
                physicsWorld.stopSimulation();
                physicsWorld.resetWorld();
	}
        
        @Override
	public void onDestroy()
	{
            physicsWorld.stopSimulation();
            physicsWorld.resetWorld();
	}

	
	/* (non-Javadoc)
	 * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#setFactorScale(double)
	 */
        @Override
	public void setFactorScale(final double factor)
	{
		super.setFactorScale(factor);
		// The controller takes the parent's scale read after super.setFactorScale, not the factor
		// argument itself.
		physicsWorld.scale = getParentScale();
		if(_layoutElementDescription.isDebugActivate())
		{
                    // debugView exists only if onStart ran with debug on.
                    debugView.setScale((float)getParentScale());
		}
	}
	
        @Override
	public GestureHandler<?> getEventWellListener()
	{
		return eventWellListener;
	}

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {} 
        
        @Override
        public void onSensorChanged(SensorEvent event) 
        {
                // The window manager and configuration are fetched again on every sensor event, so
                // rotation changes take effect immediately.
                final WindowManager windoManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                final Configuration config = getResources().getConfiguration();
                int rotation = windoManager.getDefaultDisplay().getRotation();
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
                {
                        // _X axe and _Y axe must be invert when phone is lanscape
                        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                                        && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                                        || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                                                        && config.orientation == Configuration.ORIENTATION_PORTRAIT)) 
                        {
                                // Values are truncated to int before negation. In the other
                                // branch, readings (3.6, 9.8) give x = 9 and y = -3.
                                acceleration.x = -(int) event.values[0];
                                acceleration.y = -(int) event.values[1];

                        } else 
                        {
                                acceleration.x = (int) event.values[1];
                                acceleration.y = -(int) event.values[0];
                        }
                        // The same PointF is assigned each time, so the controller reads values
                        // that are updated in place.
                        physicsWorld.accelerometerForce = acceleration;
                }
        }

        @Override
	public final void performGenAction(final View view, final AveGenAction action)
	{
            // A reset runs at once on the calling thread. The two toggle actions are posted to
            // _handler and reach onActionResult with the action's own params. Unknown names are
            // ignored.
            if(action.getActionName().equals("reset")) 
            {
                    //Reset simulation in PhysicsLightController
                    physicsWorld.resetSimulation();
            }
            else if (action.getActionName().equals("toggleBodyEnable")) 
            {
                    Runnable notifyRunnable = new Runnable()
                    {
                        public void run() 
                        {
                            onActionResult(action, action.getParams());
                        } 
                    };
                    // Posting defers the body change until after performGenAction returns, on the
                    // handler's thread.
                    _handler.post(notifyRunnable);
            } 
            else if (action.getActionName().equals("toggleBodyEnableMaze")) 
            {
                    Runnable notifyRunnable = new Runnable()
                    {
                        public void run() 
                        {
                            onActionResult(action, action.getParams());
                        } 
                    };
                    _handler.post(notifyRunnable);
            }
	}
        
        @Override
	public final void onActionResult(final AveGenAction action, final List<Map<String, String>> params)
	{             
            //Message receive from lel_physics, found parameters and put body contains in this groupr in 'unable' state.
            if(action.getActionName().equals("toggleBodyEnable"))
            {
                    // Only the first map in the list is used. A null or empty list, or an empty
                    // map, leaves every body unchanged.
                    if(params != null && params.size() > 0)
                    {
                            Map<String, String> mapParams = params.get(0);
                            if(mapParams != null)
                            {
                                    if(mapParams.size() > 0)
                                    {
                                            // If bodyName is absent, null is passed to
                                            // setBodyActive as the body name.
                                            String value = null;

                                            if(mapParams.get("bodyName") != null)
                                            {
                                                    value = mapParams.get("bodyName");
                                            }

                                            // enable defaults to false, so a missing enable key
                                            // disables the named body.
                                            boolean enable = false;
                                            if(mapParams.get("enable") != null)
                                            {
                                                    enable = Constants.parseBoolean(mapParams.get("enable"));
                                            }

                                            //Send parameters to PhysicsLightController to enable or disable the body
                                            physicsWorld.setBodyActive(value, enable);
                                    }
                            }
                    }
            }
            else if(action.getActionName().equals("toggleBodyEnableMaze"))
            {
                    // Unlike toggleBodyEnable, this action ignores any bodyName and always targets
                    // the body named cursor, again using only the first map.
                    if(params != null && params.size() > 0)
                    {
                            Map<String, String> mapParams = params.get(0);
                            if(mapParams != null)
                            {
                                    if(mapParams.size() > 0)
                                    {
                                            // A missing enable key disables the cursor body.
                                            boolean enable = false;

                                            if(mapParams.get("enable") != null)
                                            {
                                                    enable = Constants.parseBoolean(mapParams.get("enable"));
                                            }

                                            //Send parameters to PhysicsLightController to enable or disable the body
                                            physicsWorld.setBodyActive("cursor", enable);
                                    }
                            }
                    }
            }
	}
}
