package wcds.cavi.server;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;

import wcds.cavi.model.Forecast;

/**
 * The run dialog of a forecast: its window, folder and alternatives, and whether they are all
 * computed again.  It does not block its caller.
 */
public class ForecastRunCtrlJDialog extends JDialog
{
    public ForecastRunCtrlJDialog(Frame owner, Forecast forecast)
    {
        // false makes the dialog modeless, so setVisible returns at once and the caller gets the
        // dialog back.
        super(owner, "Forecast Run", false);
        // The text is taken once; later changes to the forecast show only in a new dialog.
        JTextArea text = new JTextArea(forecast.toString());
        text.setEditable(false);
        getContentPane().add(text, BorderLayout.CENTER);
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        getContentPane().add(close, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }
}
