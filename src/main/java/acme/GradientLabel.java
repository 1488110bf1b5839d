package acme;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

public class GradientLabel extends JLabel
{
    Color startColor;
    Color endColor;

    public GradientLabel( Color startColor, Color endColor )
    {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    // paints a horizontal gradient background when the label is opaque
    @Override
    protected void paintComponent( Graphics g )
    {
        // A non-opaque label is painted normally, with no gradient.
        if( !this.isOpaque( ) )
        {
            super.paintComponent( g );
            return;
        }

        // cast to 2D
        Graphics2D g2d = ( Graphics2D ) g;

        // get width and height
        int width = this.getWidth( );
        int height = this.getHeight( );

        // create the color gradient
        GradientPaint gp = new GradientPaint( 0, 0,
                                              this.startColor, width, 0, this.endColor, true );

        // set the paint to the graphics
        g2d.setPaint( gp );

        // paint the background
        g2d.fillRect( 0, 0, width, height );

        // set the opaque flag to false
        // so that the background is not painted again
        this.setOpaque( false );

        // draw everything else but the background
        super.paintComponent( g2d );

        // set the opaque flag back to true
        // so that the gradient will be used as
        // the background
        this.setOpaque( true );
    }
}
