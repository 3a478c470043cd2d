import java.awt.CheckboxMenuItem;
import java.awt.Event;
import java.awt.Frame;

/**
 * The JDK frame does not handle a close action by default.
 * This frame handles it and forwards menu and key events to the application.
 */
class OurFrame extends Frame {
    private AlexWarp m_app; 
    
    OurFrame(String title, AlexWarp app) {
        super(title);
        m_app = app;
    }
    
	/**
	 * Uses the JDK 1.0 event model: returning true consumes the event, and unhandled ids go to the
	 * superclass.
	 */
	public boolean handleEvent(Event e)
	{
		if (e.id == Event.WINDOW_DESTROY) {
            m_app.quit();
        	return true;
        } else if (e.id == Event.ACTION_EVENT) {
            // A checkbox item carries its new Boolean state as arg; other menu items carry their
            // label String.
            if (e.target instanceof CheckboxMenuItem) {
                m_app.handleCheckbox((Boolean)e.arg);
            } else {
                m_app.handleAction((String)e.arg);
            }
            return true;
		} else if (e.id == Event.KEY_PRESS) {
    		m_app.keyPress(e.key, e.modifiers);
    		return true;
    	}
    	
		return super.handleEvent(e);
	}

}
