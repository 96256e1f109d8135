package com.torlania.torlania;

import com.torlania.pdfBuilder.PDFBuilder;

public class cmpKeypadModel extends BasicKeypadModel
{

    /**
     * This plots a picture of a scale bar on the page at (x, y), labelled in both imperial and metric units.
     * Scale is the number of points that one foot occupies on the page.
     */
    void plotScale( PDFBuilder pdfBuilder, double x, double y, double scale )
    {
        pdfBuilder.setLineWidth( 0.5 );

        // 864 is 12 inches times 72 points, so 864/scale is the drawing ratio. For example, a
        // scale of 72 points per foot prints "SCALE: 12.00:1".
        pdfBuilder.justifiedText( String.format( "SCALE: %.2f:1", 864/ scale ), inchesToPoints( 1.0 ),
                                  inchesToPoints( 0.2 ) + 5.0, 12.0, 1.0, 0.5, 0.0 );
        // This is the imperial bar length in feet, chosen from the ratio so the bar stays a
        // readable size on the page. It is also the metric bar length in metres.
        double scaleScale = 1.0;
        if ( 864 / scale < 3.125 ) {
            // 0.125 ft is 1.5 in, and 0.125 m is 125 mm, which is where the two labels come from.
            scaleScale = 0.125;
            pdfBuilder.justifiedText( "1- ¹/₂in", x - 3.0, 1.0 + y, 8.0, 1.0, 1.0, 0.0 );
            pdfBuilder.justifiedText( "125mm", x - 3.0, y - 8.0, 8.0, 1.0, 1.0, 0.0 );
        } else if ( 864 / scale < 6.25 ) {
            pdfBuilder.justifiedText( "3in", x - 3.0, 1.0 + y, 8.0, 1.0, 1.0, 0.0 );
            pdfBuilder.justifiedText( "250mm", x - 3.0, y - 8.0, 8.0, 1.0, 1.0, 0.0 );
            scaleScale = 0.25;
        } else if ( 864 / scale < 12.5 ) {
            scaleScale = 0.5;
            pdfBuilder.justifiedText( "6in", x - 3.0, 1.0 + y, 8.0, 1.0, 1.0, 0.0 );
            pdfBuilder.justifiedText( "500mm", x - 3.0, y - 8.0, 8.0, 1.0, 1.0, 0.0 );
        } else if ( 864 / scale < 25 ) {
            pdfBuilder.justifiedText( "1ft", x - 3.0, 1.0 + y, 8.0, 1.0, 1.0, 0.0 );
            pdfBuilder.justifiedText( "1m", x - 3.0, y - 8.0, 8.0, 1.0, 1.0, 0.0 );
        } else if ( 864 / scale < 50 ) {
            pdfBuilder.justifiedText( "2ft", x - 3.0, 1.0 + y, 8.0, 1.0, 1.0, 0.0 );
            pdfBuilder.justifiedText( "2m", x - 3.0, y - 8.0, 8.0, 1.0, 1.0, 0.0 );
            scaleScale = 2.0;
        } else {
            pdfBuilder.justifiedText( "4ft", x - 3.0, 1.0 + y, 8.0, 1.0, 1.0, 0.0 );
            pdfBuilder.justifiedText( "4m", x - 3.0, y - 8.0, 8.0, 1.0, 1.0, 0.0 );
            scaleScale = 4.0;
        }
        pdfBuilder.beginPath();
        // The tick at x marks the shared zero of both bars. It extends above the line for the feet
        // bar and below it for the metric bar.
        pdfBuilder.moveToPoint( x, 6.0 + y );
        pdfBuilder.lineToPoint( x, y - 6.0 );
        pdfBuilder.moveToPoint( x, y );
        // scaleScale * scale is the imperial bar length in points. For example, 0.5 ft at 72
        // points per foot is 36 points.
        pdfBuilder.lineToPoint( scaleScale * scale + x, y );
        pdfBuilder.lineToPoint( scaleScale * scale + x, 6.0 + y );
        pdfBuilder.moveToPoint( scaleScale * scale + x, y );
        /* 3.2808399 feet per metre: the metric part of the bar */
        pdfBuilder.lineToPoint( 3.2808399 * scaleScale * scale + x, y );
        pdfBuilder.lineToPoint( 3.2808399 * scaleScale * scale + x, y - 6.0 );
        pdfBuilder.strokePath();
    }

    /* Draws a dimension line from 0 to x, offset by i label rows, with outputString as its label. */
    public void dimensionForContext( PDFBuilder pdfBuilder, double scale, int i,
                                                double x, double y, String outputString, boolean left )
    {
        // Defaults to no backing rectangle behind the label.
        dimensionForContext ( pdfBuilder, scale, i, x, y, outputString, left, false );
    }

    public void dimensionForContext( PDFBuilder pdfBuilder, double scale, int i,
                                                double x, double y, String outputString, boolean left, boolean opaqueBackground )
    {

        double justificationHorizontal = 0;

        double fontSize = 8.0; // in points

        /* Save current graphics state (ctm, clip path, font, color, etc.)  */
        pdfBuilder.saveGState();

        // All offsets here are in page points. Dividing by scale turns them into drawing units, so
        // they keep the same printed size at any zoom.
        double dimensionLabelOffset = 10.0;
        double cd = dimensionLabelOffset;
        double topOfText = pdfBuilder.getFontMaxY( fontSize, scale );
        double bottomOfText = pdfBuilder.getFontMinY( fontSize, scale );

        /* Extension lines at both ends */
        pdfBuilder.moveToPoint( 0.0, y );
        // Extension lines overshoot the dimension line by 6 points away from the geometry. Because
        // i of 0 counts as non-positive, it overshoots downward.
        pdfBuilder.lineToPoint( 0.0, ( i * cd + ( i > 0 ? 6 : -6 ) ) / scale + y );
        pdfBuilder.closePath();
        pdfBuilder.strokePath();
        pdfBuilder.moveToPoint( x, y );
        pdfBuilder.lineToPoint( x, ( i * cd + ( i > 0 ? 6 : -6 ) ) / scale + y );
        pdfBuilder.closePath();
        pdfBuilder.strokePath();

        // The label width includes half a font size of padding, which leaves a gap where the
        // dimension line breaks around the text.
        double w = pdfBuilder.widthOfText( outputString, fontSize, scale ) + 0.5 * fontSize / scale;

        pdfBuilder.setRGBFillColor( 0.0, 0.0, 0.0);

        /* Arrowheads point inward if there is room, otherwise outward */
        if ( x > 15.0 / scale ) {
            pdfBuilder.moveToPoint( 0.0, i*cd/scale + y );
            pdfBuilder.lineToPoint( 5.0/scale, (i*cd+2)/scale + y );
            pdfBuilder.lineToPoint( 5.0/scale, (i*cd-2)/scale + y );
            pdfBuilder.closePath();
            pdfBuilder.fillPath();
            pdfBuilder.moveToPoint( x, i*cd/scale + y );
            pdfBuilder.lineToPoint( x-5.0/scale, (i*cd+2)/scale + y );
            pdfBuilder.lineToPoint( x-5.0/scale, (i*cd-2)/scale + y );
            pdfBuilder.closePath();
            pdfBuilder.fillPath();
        } else {
            pdfBuilder.moveToPoint( 0.0, i*cd/scale + y );
            pdfBuilder.lineToPoint( -5.0/scale, (i*cd+2)/scale + y );
            pdfBuilder.lineToPoint( -5.0/scale, (i*cd-2)/scale + y );
            pdfBuilder.closePath();
            pdfBuilder.fillPath();
            pdfBuilder.moveToPoint( x, i*cd/scale + y );
            pdfBuilder.lineToPoint( 5.0/scale + x, (i*cd+2)/scale + y );
            pdfBuilder.lineToPoint( 5.0/scale + x, (i*cd-2)/scale + y );
            pdfBuilder.closePath();
            pdfBuilder.fillPath();
        }

        double boxX;
        double textX;
        /* Label goes outside the dimension line when it does not fit between the ends */
        if ( w > x - 20.0/scale ) {
            pdfBuilder.moveToPoint( 0.0, i * cd / scale + y );
            pdfBuilder.lineToPoint(  x, i * cd / scale + y );
            pdfBuilder.closePath();
            pdfBuilder.strokePath();
            pdfBuilder.moveToPoint( ( left ? 0.0 : x ), i * cd / scale + y );
            if ( left ) {
                pdfBuilder.lineToPoint( -10.0 / scale, i * cd / scale + y );
            } else {
                pdfBuilder.lineToPoint( 10.0 / scale + x, i * cd / scale + y );
            }
            pdfBuilder.closePath();
            pdfBuilder.strokePath();
            if ( left ) {
                boxX = -w - 15.0/scale;
                textX = -15.0/scale;
                // A justification of 1.0 right-aligns the text, so it ends at textX to the left of
                // 0.
                justificationHorizontal = 1.0;
            } else {
                boxX = x + 15.0/scale;
                textX = boxX;
                justificationHorizontal = 0.0;
            }
        } else {
            // The dimension line is split into two segments, leaving a gap of width w centred on
            // x/2 for the label.
            pdfBuilder.moveToPoint( 0.0, i*cd/scale + y );
            pdfBuilder.lineToPoint( (x-w)/2.0, i*cd/scale + y );
            pdfBuilder.moveToPoint( (x+w)/2.0, i*cd/scale + y );
            pdfBuilder.lineToPoint( x, i*cd/scale + y );
            pdfBuilder.closePath();
            pdfBuilder.strokePath();
            boxX = (x-w)/2.0;
            textX = x/2.0;
        justificationHorizontal = 0.5;
        }

        /* Draw backing rectangle for text */
        if ( opaqueBackground ) {
            /* Switch to white ink and draw a solid backing rectangle */
            pdfBuilder.setRGBFillColor( 1.0, 1.0, 1.0 );
            // The rectangle is vertically centred on the label baseline, so the line stays hidden
            // behind the text.
            pdfBuilder.addRectangle(
                    boxX,
                    y + ( i * cd + 1.0 ) / scale - 0.5 * topOfText + bottomOfText,
                    w,
                    topOfText - bottomOfText
            );
            // This must come before the text is drawn, or the rectangle would cover it.
            pdfBuilder.drawPath( 2 );
        /* Reset to black ink */
            pdfBuilder.setRGBFillColor( 0.0, 0.0, 0.0 );
        }
        /* Draw the text */
        pdfBuilder.justifiedText( outputString, textX, y + (i*cd + 1.0)/scale,
                fontSize, scale, justificationHorizontal, 0.5 );


        /* End graphics state */
        pdfBuilder.restoreGState();
    }

    private double pointsToInches( double inPoints )
    {
        return inPoints / 72.0;
    }

    private double pointsToMm( double inPoints )
    {
        // 2.83464567 is 72 points divided by 25.4 mm per inch.
        return inPoints / 2.83464567;
    }

    private double inchesToPoints( double inInches )
    {
        return 72.0 * inInches;
    }

    private double mmToPoints( double inMm )
    {
        return 2.83464567 * inMm;
    }



}
