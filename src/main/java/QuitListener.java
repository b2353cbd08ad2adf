/*
 * Ends the whole Java process with status 0 whenever its action fires.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class QuitListener implements ActionListener {
    public void actionPerformed(ActionEvent e){
	
	System.exit(0);
    }
}
