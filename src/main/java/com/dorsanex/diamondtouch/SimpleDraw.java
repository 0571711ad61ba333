/*
 * Starts a full-screen desktop on one chosen screen and feeds it input from a DiamondTouch device.
 * main picks the screen, sets up the touch driver with listeners, and calibrates it inside a
 * borderless JWindow. It then replaces it with a SuperDesktopPane that holds internal frames and
 * an exit button. Touch mouse events go through redispatchMouseEvent, which finds the component
 * under the point, rewrites the event into that component's coordinates and source, and delivers
 * it; both methods share the static window.
 */
package com.dorsanex.diamondtouch;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class SimpleDraw
{
    /**
     * Verbosity threshold for debug. At 0, only calls with a level of 0 or less print.
     */
    private static int DebugLevel = 0;
    /**
     * A message prints only when its level is at or below DebugLevel. Level 1 gets a dashed
     * banner, and every other level gets a plain prefix; for example, debug(1,"x") prints only
     * once DebugLevel is 1 or more.
     */
    private static void debug(int Level_Arg,String Message_Arg)
    {
        if(Level_Arg<=DebugLevel)
            if(Level_Arg==1)
                System.err.println("-------------------- " + Message_Arg + " --------------------");
            else
                System.err.println("DEBUG MESSAGE: " + Message_Arg);
    }

    /**
     * Set once by main and read by redispatchMouseEvent to map touch coordinates onto the visible
     * components.
     */
    protected static JWindow window = null;
    private static SuperDesktopPane desktopPane = null;
    private static DisplayMode displayMode = null;
    private static GraphicsDevice graphicsDevice =  null;

    public static void main(String[] Args)
    {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        graphicsDevice = ge.getDefaultScreenDevice();

        // With a single screen the menu is skipped and the default screen device from above is
        // kept.
        GraphicsDevice[] devices = ge.getScreenDevices();
        if(devices.length>1)
        {
            System.out.println("Multiple screens are available, please choose one: ");
            // Index of the widest raster screen seen so far, offered as the default answer. Ties
            // keep the earlier screen.
            int Bigger = 0;
            for(int j=0; j<devices.length; j++)
            {
                GraphicsDevice device = devices[j];
                if ( device.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
                {
                    System.out.println(" -" + (j+1) + "- " + device + " with resolution " + device.getDefaultConfiguration().getBounds().getWidth() + "*" + device.getDefaultConfiguration().getBounds().getHeight());
                    // Only widths are compared. With raster screens 1024 and 1280 wide, Bigger
                    // ends at 1 and the prompt offers 2.
                    if(device.getDefaultConfiguration().getBounds().getWidth()> devices[Bigger].getDefaultConfiguration().getBounds().getWidth())
                    {
                        Bigger = j;
                    }
                }
            }

            // -1 means no valid answer yet and keeps the prompt loop running.
            int Choice = -1;
            try
            {
                InputStreamReader reader = new InputStreamReader(System.in);
                StreamTokenizer tokenizer = new StreamTokenizer(reader);
                // An empty line, or the end of the input, selects the default screen
                tokenizer.eolIsSignificant(true);
                while (Choice == -1)
                {
                    int TokenType;
                    switch(TokenType = tokenizer.nextToken())
                    {
                        case StreamTokenizer.TT_EOL:
                        case StreamTokenizer.TT_EOF:
                            System.out.println("By default the bigger is : " + (Bigger+1));
                            Choice = Bigger;
                            break;
                        case StreamTokenizer.TT_NUMBER:
                            // The cast truncates, so typing 2.7 is reported as 2 and selects index
                            // 1.
                            System.out.println("You have chosen " + (int)tokenizer.nval);
                            // The menu numbers screens from 1, so the typed number is shifted to a
                            // 0-based index. A number with no screen falls through and is refused
                            // like a word.
                            Choice = -1 + (int)tokenizer.nval;
                            if (Choice >= 0 && Choice < devices.length) break;
                            Choice = -1;
                        case StreamTokenizer.TT_WORD:
                        default:
                            System.out.println("Input not recognized. Retry please. ");
                            // The rest of the refused line is skipped, so that the next line answers.
                            while (TokenType != StreamTokenizer.TT_EOL && TokenType != StreamTokenizer.TT_EOF) TokenType = tokenizer.nextToken();
                    }
                }
            }
            catch(IOException IOException_Arg)
            {
                // If the console cannot be read, the first listed screen is used.
                Choice = 0;
            }
            graphicsDevice = devices[Choice];
        }

        // The chosen screen's bounds give the size used for the touch area, the window and
        // calibration.
        GraphicsConfiguration config = graphicsDevice.getDefaultConfiguration();
        int MaxWidth = config.getBounds().width;
        int MaxHeight = config.getBounds().height;

        // Let's instanciate the TouchListener
        DiamondTouch touch = DiamondTouch.getInstance();

        // Let's start the touch by loading the default driver.
        try
        {
            // The listeners below are attached only if init does not throw. On a driver error the
            // message is printed and the window is still built, without touch forwarding.
            touch.init();
            touch.setSize(MaxWidth,MaxHeight);
            touch.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent MouseEvent_Arg)
                {
                    redispatchMouseEvent(MouseEvent_Arg);
                }
                public void mouseReleased(MouseEvent MouseEvent_Arg)
                {
                    redispatchMouseEvent(MouseEvent_Arg);
                }
                public void mouseClicked(MouseEvent MouseEvent_Arg)
                {
                    System.out.println("CLICKED !");
                    redispatchMouseEvent(MouseEvent_Arg);
                }
            });
            // Only drags are forwarded from motion. mouseMoved is not overridden, so moves without
            // a press are not passed on.
            touch.addMouseMotionListener(new MouseMotionAdapter()
            {
                public void mouseDragged(MouseEvent MouseEvent_Arg)
                {
                    redispatchMouseEvent(MouseEvent_Arg);
                }
            });
        }
        catch(Exception exception)
        {
            System.err.println("------------- There was an error in the DiamondTouch driver. Sorry ------------");
            exception.printStackTrace();
            System.out.println("-------------------------------------------------------------------------------\n");
        }
        try
        {
            JFrame frame = new JFrame("Simple Draw by Alex Morgan. (c) Example Labs 2004");
            // The visible frame serves as the owner of the undecorated JWindow below.
            frame.setVisible(true);

            // Create window
            window = new JWindow(frame,config);
            window.setFocusableWindowState(true);
            // On a multi-screen setup the bounds origin is the screen's offset in the shared
            // coordinate space, so this places the window on the chosen screen rather than the
            // primary one.
            window.setLocation(config.getBounds().x,config.getBounds().y);
            window.setSize(new Dimension(MaxWidth,MaxHeight));
            window.setFocusable(true);
            window.setFocusableWindowState(true);
            window.setFocusCycleRoot(true);
            window.getContentPane().setLayout(new BorderLayout());

            window.addWindowListener(new WindowAdapter()
            {
                // Closing the window ends the whole program.
                public void windowClosing(WindowEvent e)
                {
                    System.exit(0);
                }
                public void windowActivated(WindowEvent e)
                {
                    // Focus is pulled back on activation so that the key listener keeps receiving
                    // key presses.
                    window.requestFocus();
                }
            });
            window.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent KeyEvent_Arg)
                {
                    // Escape loads the stored calibration, but only while the touch state is below
                    // CALIBRATED; after that it does nothing.
                    if((KeyEvent_Arg.getKeyCode()==KeyEvent.VK_ESCAPE)&&(touch.getState()<DiamondTouch.CALIBRATED))
                        touch.loadCalibration();
                }
            });

            // Put the TouchListener in the window to see touch events.
            if(touch!=null)
            {
                // The touch component fills the window only during calibration. It is removed
                // afterwards so the desktop pane can take the centre.
                window.getContentPane().add("Center",touch);
                window.setVisible(true);
                window.toFront();
                // Now calibrate the TouchListener
                touch.calibrate(MaxWidth,MaxHeight);
                window.getContentPane().remove(touch);
            }

            // The desktop pane is given the touch instance, and redispatched touch events reach it
            // through its own redispatchMouseEvent.
            desktopPane = new SuperDesktopPane(touch);
            desktopPane.setVisible(true);
            window.getContentPane().add("Center",desktopPane);

            JInternalFrame internalFrame = new JInternalFrame("alex");
            internalFrame.setLocation(100,300); internalFrame.setSize(200,200);
            internalFrame.setClosable(true); internalFrame.setIconifiable(true); internalFrame.setResizable(true);
            internalFrame.setVisible(true);
            desktopPane.add(internalFrame);

            internalFrame = new JInternalFrame("sam");
            internalFrame.setSize(200,200);
            internalFrame.setLocation(400,300); internalFrame.setClosable(true); internalFrame.setIconifiable(true); internalFrame.setResizable(true);
            internalFrame.setVisible(true);
            internalFrame.add(new JButton("ALEX 2"));
            desktopPane.add(internalFrame);

            // A JWindow has no title bar or close box, so this button is the on-screen way to
            // quit.
            JButton exitButton = new JButton("Exit !");
            exitButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ActionEvent_Arg)
                {
                    System.exit(0);
                }
            });
            window.getContentPane().add("South",exitButton);
            // Validation lays out the newly added desktop pane and button before the window is
            // brought forward and repainted.
            window.validate();
            window.toFront();
            window.repaint();

        }
        catch(Exception exception)
        {
            System.err.println("--------------- There was an error in the SimpleDraw Sorry --------------------");
            exception.printStackTrace();
            System.out.println("-------------------------------------------------------------------------------\n");
        }
    }
    /**
     * redispatchMouseEvent redispatches a MouseEvent received
     * from the DiamondTouch to the component underneath.
     * @param MouseEvent_Arg the event to redispatch
     */
    protected static void redispatchMouseEvent(MouseEvent MouseEvent_Arg)
    {
        // First let's see if the ContentPane catches this point
        Point point = SwingUtilities.convertPoint(window.getContentPane(), MouseEvent_Arg.getX(),MouseEvent_Arg.getY(), window);

        // The deepest component is looked up at the converted point. This is a leaf such as a
        // button, not the container holding it.
        Component component= SwingUtilities.getDeepestComponentAt(window.getContentPane(), point.x,point.y);

        // Find the enclosing SuperDesktopPane, if any
        SuperDesktopPane target = (SuperDesktopPane)SwingUtilities.getAncestorOfClass(SuperDesktopPane.class,component);
        // getAncestorOfClass searches only the parents, so a hit on the desktop pane itself must
        // be caught here.
        if((component!=null)&&(component instanceof SuperDesktopPane))
        {
            target = (SuperDesktopPane)component;
        }

        // A desktop pane found anywhere above the hit takes priority over the leaf component. For
        // example, a touch at window point (300,400) over a pane whose origin is (0,20) in the
        // window becomes (300,380).
        if(target!=null)
        {
            // Translate the event into the target's coordinates
            Point ComponentPoint = SwingUtilities.convertPoint(window,new Point(MouseEvent_Arg.getX(),MouseEvent_Arg.getY()),target);
            // translatePoint adds offsets to the current position, so subtracting the old x and y
            // leaves exactly the converted point. The event object is changed in place.
            MouseEvent_Arg.translatePoint(ComponentPoint.x-MouseEvent_Arg.getX(),ComponentPoint.y-MouseEvent_Arg.getY());
            // Listeners on the target check the source, so it is rewritten to match the new
            // coordinates.
            MouseEvent_Arg.setSource(target);
            target.redispatchMouseEvent(MouseEvent_Arg);
        }
        else if(component!=null)
        {
            // Translate the event into the component's coordinates
            Point ComponentPoint = SwingUtilities.convertPoint(window,new Point(MouseEvent_Arg.getX(),MouseEvent_Arg.getY()),component);
            MouseEvent_Arg.translatePoint(ComponentPoint.x-MouseEvent_Arg.getX(),ComponentPoint.y-MouseEvent_Arg.getY());
            MouseEvent_Arg.setSource(component);
           // Components that are not desktop panes receive the event directly through normal AWT
           // dispatch.
           component.dispatchEvent(MouseEvent_Arg);
        }
        else System.out.println("unknown !!! : " + point);
    }
}
