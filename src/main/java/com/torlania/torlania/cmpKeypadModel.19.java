package com.torlania.torlania;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.torlania.pdfBuilder.PDFBuilder;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds the stair layout PDFs on top of BasicKeypadModel, reading every input from a BcDataModel
 * by key and drawing in drawing units scaled to fit the page.
 */
public class cmpKeypadModel 
	extends BasicKeypadModel
    {
	
	/**
	 * Writes dataString to fname in app-private file storage, encoded with the given charset.
	 * Returns the absolute path, or null if opening or writing throws an IOException.
	 */
	private String outputToFile(String fname, String dataString, String encoding)
	{
		try
		{
			OutputStream outputStream = Global.appContext.openFileOutput(fname, Context.MODE_WORLD_READABLE);
			
			try
			{
				outputStream.write(dataString.getBytes(encoding));
				outputStream.close();
			} 
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				return null;
			}
					
		}
		catch (IOException e1) 
		{
			e1.printStackTrace();
			return null;
		}

		// The path is taken only after a successful write, so a non-null result means the file
		// exists.
		String qualifiedFileName = Global.appContext.getFileStreamPath(fname).getAbsolutePath();
		return qualifiedFileName;
	}

	
	/**
	 * Mode 3 wrapper: finished treads, risers and floors with finished dimensions.
	 */
	public
	File
	stairsFinishedLayout
	(
		BcDataModel afm
	)
	{
		return 
			stairsLayout
			(
				afm,
				3
			);
	}

	/**
	 * Mode 2 wrapper: rough framing, hanger board and stairwell opening.
	 */
	public
	File
	stairsRoughLayout
	(
		BcDataModel afm
	)
	{
		return 
			stairsLayout
			(
				afm,
				2
			);
	}

	/**
	 * Mode 1 wrapper: stringer cut marks and stock outline.
	 */
	public
	File
	stairsStringerLayout
	(
		BcDataModel afm
	)
	{
		return 
			stairsLayout
			(
				afm,
				1
			);
	}

	/**
	 * Draws one landscape letter page for the given mode and returns the PDF file from PDFBuilder.
	 * Any mode other than 1, 2 or 3 leaves outputFile null. Pitch is passed straight to Math.sin
	 * and Math.cos, so calcPitch.val must be in radians. nRisers is used as a divisor, so it must
	 * be at least 2 with flush landings and at least 1 otherwise.
	 */
	public
	File
	stairsLayout
	( 
			BcDataModel afm,
			int mode	// 1=stringer layout; 2=rough layout; 3=finished layout
	)
	{	
		Log.i("CKM", "stairsLayout - enter");
		ccOperand thisRun = new ccOperand();
		ccOperand roughRise = new ccOperand();
		ccOperand calcRiser = new ccOperand();
		ccOperand calcTread = new ccOperand();
		ccOperand calcPitch = new ccOperand();
		
		ccOperand bottomFloorFinishedThickness = new ccOperand();
		ccOperand riserThickness = new ccOperand();
		ccOperand treadThickness = new ccOperand();
		ccOperand subTreadThickness = new ccOperand();
		ccOperand subRiserThickness = new ccOperand();
		ccOperand calcThroat = new ccOperand();
		ccOperand ceilingThickness = new ccOperand();
		ccOperand topFloorFinishedThickness = new ccOperand();
		ccOperand headroomHeight = new ccOperand();
		ccOperand hangerboardThickness = new ccOperand();
				
		afm.operandValueFromKey(thisRun,
				"stairRun",
				1);

		afm.operandValueFromKey(roughRise,
				"stairRoughRise",
				1);

		afm.operandValueFromKey(calcRiser,
				"stairCalcRiser",
				1);

		afm.operandValueFromKey(calcTread,
				"stairCalcTread",
				1);

		afm.operandValueFromKey(calcPitch,
				"stairCalcPitch",
				20);

		afm.operandValueFromKey(bottomFloorFinishedThickness,
				"stairBottomFloorFinishedThickness",
				1);

		afm.operandValueFromKey(riserThickness,
				"stairRiserThickness",
				1);

		afm.operandValueFromKey(treadThickness,
				"stairTreadThickness",
				1);

		afm.operandValueFromKey(subTreadThickness,
				"stairSubTreadThickness",
				1);

		afm.operandValueFromKey(subRiserThickness,
				"stairSubRiserThickness",
				1);

		afm.operandValueFromKey(calcThroat,
				"stairCalcThroat",
				1);

		afm.operandValueFromKey(ceilingThickness,
				"stairCeilingThickness",
				1);

		afm.operandValueFromKey(topFloorFinishedThickness,
				"stairTopFloorFinishedThickness",
				1);

		afm.operandValueFromKey(headroomHeight,
				"stairHeadroomHeight",
				1);

		afm.operandValueFromKey(hangerboardThickness,
				"stairHangerboardThickness",
				1);

		boolean flushLandings = 
				afm.boolForKey("stairFlushLandings");

		int nRisers = 
				afm.intForKey("stairRisers");

		// The flush-landing case subtracts a plain 1 here, not one tread depth. calcRun sizes only
		// the floor, hatching and framing stubs as fifths and fiftieths of it.
		double calcRun = 
				calcTread.val	* nRisers
				- (flushLandings ? 1 : 0);
		double calcRise = 
				calcRiser.val * nRisers;			
		
		double stringerSize = afm.doubleForKey("stairStringerSize");
			
		// stringer geometry
	
		double stringerRun;
		double stringerRise;
		// A flush landing makes the top floor act as the last tread. The stringer is then one
		// tread and one riser short, and its run also loses the sub riser thickness it butts
		// against.
		if(flushLandings)
		{
			stringerRun =
					calcTread.val * (nRisers - 1)
					- subRiserThickness.val;
			// Both branches lower the rise by the tread plus sub tread that sit on the stringer,
			// and raise it by the bottom finished floor it stands on. Example: riser 7.5, 10
			// risers, tread 1, sub tread 0.75, floor 0.5: 75 - 1.75 + 0.5 = 73.75.
			stringerRise = 
					calcRiser.val * (nRisers - 1)
					- (treadThickness.val + subTreadThickness.val) 
					+ bottomFloorFinishedThickness.val;
		}
		else
		{
			stringerRun =
					calcTread.val	* nRisers;
			stringerRise = 
					calcRiser.val * nRisers
					- (treadThickness.val + subTreadThickness.val) 
					+ bottomFloorFinishedThickness.val;
		}

		PDFBuilder pdf;
		// The page is 792 x 612 points, which at 72 points per inch is 11" x 8.5" landscape.
		pdf = new PDFBuilder(Global.activityContext, 792, 612);

		pdf.setDocumentAuthor("TorlaNia");
		pdf.setDocumentKeywords("TorlaNia Stairs Layout");
		switch(mode)
		{
		case 1:
			pdf.setDocumentTitle("Stringer Installation");
			pdf.setDocumentSubject("Stringer Installation");
			break;
		case 2:
			pdf.setDocumentTitle("Stringer Rough Layout");
			pdf.setDocumentSubject("Stringer Rough Layout");
			break;
		case 3:
			pdf.setDocumentTitle("Stringer Finished Layout");
			pdf.setDocumentSubject("Stringer Finished Layout");
			break;
		}
		
		pdf.beginPage(792, 612);		// landscape; 11" hz x 8.5" vt
		pdf.setLineWidth(1);

		// page border
		pdf.addRectangle(18.0, 15.0, 756.0, 576.0);
		// title block boxes
		pdf.addRectangle(18.0, 15.0, 108.0, 18.0);
		// The 72 point icon is drawn 9 points inside this 90 point box on each side.
		pdf.addRectangle(432.0, 15.0, 90.0, 90.0);
		pdf.addRectangle(522.0, 15.0, 252.0, 90.0);
		pdf.addRectangle(522.0, 15.0, 252.0, 58.0);
		pdf.strokePath();

	    Bitmap bm = null;
	    try
	    {
	        AssetManager am = Global.activityContext.getAssets();
	        // If opening or decoding an asset fails, the error is only printed and bm keeps its
	        // previous value, which is null for the icon.
	        InputStream inputStream = am.open("icon512x.png");
		    bm = BitmapFactory.decodeStream(inputStream);
		    inputStream.close();
	    }
	    catch (FileNotFoundException e) 
	    {
			e.printStackTrace();
		} 
	    catch (IOException e) 
	    {
			e.printStackTrace();
		}
	    
	    // draw the icon...
	    pdf.drawBitMap(441.0, 24.0, 72.0, 72.0, bm);

	    try
	    {
	        AssetManager am = Global.activityContext.getAssets();
	        InputStream inputStream = am.open("buildcalctagline.png");
		    bm = BitmapFactory.decodeStream(inputStream);
		    inputStream.close();
	    }
	    catch (FileNotFoundException e) 
	    {
			e.printStackTrace();
		} 
	    catch (IOException e) 
	    {
			e.printStackTrace();
		}
	    
	    // draw the tagline...
	    pdf.drawBitMap(528.0, 21.0, 240.0, 46.0, bm);

	    
	    // Paired with the restore after the dimensions. Everything from here to there is in scaled
	    // drawing units, so page-space text and the scale bar must come after that restore.
	    pdf.saveGState();

	    double calculatedDisplayScale;
	    double calculatedDisplayScaleHz = 0;
	    double calculatedDisplayScaleVt = 0;
	    
	    switch(mode)
	    {
	    case 1:
		    // stringer
			pdf.translateCTM
			(
					inchesToPoints(1),						// hz move from the left
					inchesToPoints(1 + 0.25)				// vt move from the bottom
			);
	    	
	    	// Each axis scale is points per drawing unit, so the stair fits a 432 point (6")
	    	// square. The margin of 12 points per riser plus one or two is reduced by the sine or
	    	// cosine of the pitch for the sloped stringer. The smaller of the two axis scales is
	    	// used below.
	    	calculatedDisplayScaleHz = 
	    			(432.0 
	    					- ((flushLandings ? 1 : 2) + nRisers) * 12 * Math.sin(calcPitch.val)) 
	    					/ (calcTread.val * (nRisers - (flushLandings ? 1 : 0)));

	    	calculatedDisplayScaleVt =
	    			(432.0 
	    					- ((flushLandings ? 1 : 2) + nRisers) * 12 * Math.cos(calcPitch.val))
	    					/ (calcRiser.val * nRisers);

			break;
	    case 2:
		    // rough layout
			pdf.translateCTM
			(
					inchesToPoints(1),						// hz move from the left
					inchesToPoints(1 + 1.00 + 0.25)				// vt move from the bottom
			);
	    	
	    	calculatedDisplayScaleHz = 
	    			(432.0 
	    					- ((flushLandings ? 1 : 2) + nRisers) * 12 * Math.sin(calcPitch.val)) 
	    					/ (calcTread.val * (nRisers - (flushLandings ? 1 : 0)));

	    	calculatedDisplayScaleVt =
	    			(432.0 
	    					- ((flushLandings ? 1 : 2) + nRisers) * 12 * Math.cos(calcPitch.val))
	    					/ (calcRiser.val * nRisers);

			break;
	    case 3:
	    	// finished layout
			pdf.translateCTM
			(
					inchesToPoints(1),						// hz move from the left
					inchesToPoints(1 + 0.25 + 0.5)				// vt move from the bottom
			);

	    	// Finished layout keeps a flat 12 point margin per riser plus extras for dimensions.
	    	// Example: 10 risers, not flush, tread 10, riser 7.5. Hz = (432 - 144) / 100 = 2.88
	    	// and Vt = (432 - 156) / 75 = 3.68, so the scale is 2.88.
	    	calculatedDisplayScaleHz = 432
	    			- (nRisers + (flushLandings ? 1 : 2)) * 12;
	    	calculatedDisplayScaleHz = 
	    			calculatedDisplayScaleHz
	    			/ (calcTread.val * (nRisers - (flushLandings ? 1 : 0)));	// minus 1 for flush landing shallow tread

	    	calculatedDisplayScaleVt = 432
	    			- (nRisers + (flushLandings ? 2 : 3)) * 12;
	    	
	    	calculatedDisplayScaleVt =
	    			calculatedDisplayScaleVt			 
	    			/ (calcRiser.val * nRisers);

		    break;
	    } // switch mode

	    // Using the smaller scale on both axes keeps the drawing undistorted, and the tighter axis
	    // still fits.
	    if( calculatedDisplayScaleHz < calculatedDisplayScaleVt )
	    	
	    	calculatedDisplayScale = calculatedDisplayScaleHz;
	    else
	    	calculatedDisplayScale = calculatedDisplayScaleVt;
	    
	    // set the scale
	    pdf.scaleCTM
		(
				calculatedDisplayScale,			// hz same as vt
				calculatedDisplayScale
		);

	    switch(mode)
	    {
	    case 1:
			// This offset is divided by the scale, so it is a fixed number of page points in the
			// now scaled space.
			pdf.translateCTM						// translate due to stringer and headroom size
			(
					(nRisers + 1)
					* 12
					* Math.sin(calcPitch.val)
					/ calculatedDisplayScale,
				0.0
			);
	   
		    // set line weight
		    pdf.setLineWidth(1 / calculatedDisplayScale);
	    	break;
	    case 2:
		    // set line weight
		    pdf.setLineWidth(1 / calculatedDisplayScale);
	    	break;
	    case 3:
		    // set line weight
		    pdf.setLineWidth(0.5 / calculatedDisplayScale);

		    pdf.translateCTM						// translate due to stringer and headroom size
			(
					(nRisers + (flushLandings ? 1 : 2)) * 12
					/ calculatedDisplayScale,
					(nRisers
					+ (flushLandings ? 1 : 2))
					* 12
					/ calculatedDisplayScale
			);
	    	break;
	    }
	    		    
		// draw stringer, going up and to the right
		// trace the stringer polyshape outline
		pdf.beginPath();
	    
	    double x = 0;
	    double y = 0;
	    pdf.moveToPoint(x, y);		// start at bottom left

	    // The first step is short by the tread and sub tread above it and long by the bottom
	    // finished floor below it, matching the stringer rise formula.
	    y
	    =
	    y
	    +
	    calcRiser.val
	    -
	    treadThickness.val
	    -
	    subTreadThickness.val
	    +
	    bottomFloorFinishedThickness.val;
	    
	    pdf.lineToPoint(x, y);

	    // This loop draws nRisers - 1 steps, or nRisers - 2 with flush landings. The final run is
	    // drawn after the loop because it is trimmed differently.
	    for (int i1 = 1; i1 < nRisers - (flushLandings ? 1 : 0); i1++)
	    {
	    	x = x + calcTread.val;
	    	pdf.lineToPoint(x, y);
	    	
	    	y = y + calcRiser.val;
	    	pdf.lineToPoint(x, y);
	    	if (Global.debug)
		    	Log.d("cmpKPModel",
		 			  "\tx=[" + x + "]"
		 			  + "\ty=[" + y + "]"
		 		); 
	    }
	    
	    // stringer top run, less the subriser for flush landings
	    x = x + calcTread.val - (flushLandings ? subRiserThickness.val : 0);
	    pdf.lineToPoint(x, y);
	    
	    // down the top edge of the stringer
	    double stringerTopVtEdge = stringerSize - (calcTread.val - subRiserThickness.val) * Math.sin(calcPitch.val);
	    stringerTopVtEdge = stringerTopVtEdge / Math.cos(calcPitch.val);
	    y = y - stringerTopVtEdge;
	    pdf.lineToPoint(x, y);

	    // across the bottom edge of the stringer
	    double stringerBottomHzEdge = stringerSize - (calcRiser.val 
	    		- treadThickness.val
	    		- subTreadThickness.val
	    		+ bottomFloorFinishedThickness.val) * Math.cos(calcPitch.val);
	    stringerBottomHzEdge = stringerBottomHzEdge / Math.sin(calcPitch.val);
	    pdf.lineToPoint(stringerBottomHzEdge, 0);

	    // close the stringer outline
	    pdf.closePath();	

    	pdf.strokePath();

		switch(mode)
	    {
	    case 3:
			    
		    // trace the sub tread and sub riser outlines
		    pdf.beginPath();
		    
		    // Sub risers sit in front of the stringer face, so this trace starts one sub riser
		    // thickness to the left of x = 0.
		    x = - subRiserThickness.val;
		    y = 0;
		    pdf.moveToPoint(x, y);
	
		    y
		    =
		    y
		    +
		    calcRiser.val
		    -
		    treadThickness.val
		    -
		    subTreadThickness.val
		    +
		    bottomFloorFinishedThickness.val;

		    pdf.lineToPoint(x, y);

		    for (int i1 = 1; i1 < nRisers - (flushLandings ? 1 : 0); i1++)
		    {
		    	x = x + subRiserThickness.val;
		    	// The moveToPoint calls break the path, so each sub riser and sub tread is stroked
		    	// as a separate outline rather than as one joined polygon.
		    	pdf.moveToPoint(x, y);
		    	
		    	x = x - subRiserThickness.val;
		    	pdf.lineToPoint(x, y);
		    	y = y + subTreadThickness.val;
		    	pdf.lineToPoint(x, y);

		    	x = x + calcTread.val;
		    	pdf.lineToPoint(x, y);
		    	y = y - subTreadThickness.val;
		    	pdf.moveToPoint(x, y);		
		    	
		    	y = y + calcRiser.val;
		    	pdf.lineToPoint(x, y);		
		    }
		    
	    	x = x + subRiserThickness.val;
	    	pdf.moveToPoint(x, y);
	    	
	    	x = x - subRiserThickness.val;
	    	pdf.lineToPoint(x, y);
	    	y = y + subTreadThickness.val;
	    	pdf.lineToPoint(x, y);

	    	x = x + calcTread.val
	    			+ (flushLandings ? 0 : subRiserThickness.val);		// add offset for top subriser if stringer
	    	pdf.lineToPoint(x, y);
	    	y = y - subTreadThickness.val;
	    	pdf.lineToPoint(x, y);
		    
	    	pdf.strokePath();
	    	
		    // bottom finished floor line
		    pdf.beginPath();
		    
		    x = - subRiserThickness.val;
		    y = bottomFloorFinishedThickness.val;
		    pdf.moveToPoint(x, y);		// start at bottom left of riser; y at bottom ff

		    // The floor line runs 10 points past the finished riser to leave room for the riser
		    // height dimension.
		    x = x - riserThickness.val - 10 / calculatedDisplayScale;			// add a little space for dimension...
		    pdf.lineToPoint(x, y);
		    
	    	pdf.strokePath();
		    
		    // trace the finished tread and riser outlines
		    pdf.beginPath();

		    x = - subRiserThickness.val - riserThickness.val;
		    y = bottomFloorFinishedThickness.val;
		    pdf.moveToPoint(x, y);		// start at bottom left of riser; y at bottom ff


		    y
		    =
		    y
		    +
		    calcRiser.val
		    -
		    treadThickness.val; 	

		    pdf.lineToPoint(x, y);

		    for (int i1 = 1; i1 < nRisers - (flushLandings ? 1 : 0); i1++)
		    {
		    	x = x + riserThickness.val;
		    	pdf.moveToPoint(x, y);
		    	
		    	x = x - riserThickness.val;
		    	pdf.lineToPoint(x, y);
		    	
		    	// The half circle with a radius of half the tread thickness draws the rounded
		    	// nosing on the front of each finished tread.
		    	pdf.addArc(x, 
		    			y + treadThickness.val / 2,
		    			treadThickness.val / 2, 
		    			- Math.PI / 2, 
		    			 Math.PI / 2, 
		    			true);
		    	y
		    	=
		    	y
		    	+
		    	treadThickness.val; 	

		    	x = x + calcTread.val;
		    	pdf.lineToPoint(x, y);
		    	y = y - treadThickness.val;
		    	pdf.moveToPoint(x, y);		
		    	
		    	y = y + (calcRiser.val);
		    	pdf.lineToPoint(x, y);		
		    }
		    
		    x = x + riserThickness.val;
		    pdf.moveToPoint(x, y);
		    
		    x = x - riserThickness.val;
		    pdf.lineToPoint(x, y);
	    	
	    	pdf.addArc(x, 
	    			y + treadThickness.val / 2,
	    			treadThickness.val / 2, 
	    			- Math.PI / 2, 
	    			 Math.PI / 2, 
	    			true);
	    	
	    	y
	    	=
	    	y
	    	+
	    	treadThickness.val; 	

	    	x = x + calcTread.val
	    			+ (flushLandings ? 0 : subRiserThickness.val + riserThickness.val);		// add offset for top subriser if stringer
	    	pdf.lineToPoint(x, y);
	    	y = y - treadThickness.val;
	    	pdf.lineToPoint(x, y);
		    
	    	// With a flush landing the top floor's nosing and edge are drawn as one more step.
	    	// That edge extends across the riser and the hanger board.
	    	if(flushLandings)
	    	{
		    	y = y + calcRiser.val;
		    	pdf.lineToPoint(x, y);
		    	
		    	x = x + riserThickness.val;
		    	pdf.moveToPoint(x, y);
		    	
		    	x = x - riserThickness.val;
		    	pdf.lineToPoint(x, y);
	    	
		    	pdf.addArc(x, 
		    			y + treadThickness.val / 2,
		    			treadThickness.val / 2, 
		    			- Math.PI / 2, 
		    			 Math.PI / 2, 
		    			true);
	    		
	    		y = y + treadThickness.val;
	    		
		    	x = x + riserThickness.val + hangerboardThickness.val;
		    	pdf.lineToPoint(x, y);
		    	
	    	}
	    	pdf.strokePath();
	    	break;
		    	
	    }

	    // a hanger board is needed when the stringer top reaches below the ceiling
	    boolean hangerBoard = false;
	    // This is the vertical gap from the stringer top to the top rough floor. Finished floor on
	    // top lowers it, and with a flush landing it grows by one riser. hangerBoard can become
	    // true only in the flush landing case.
	    double stringerTopToRoughFloor =
	    		treadThickness.val + subTreadThickness.val - topFloorFinishedThickness.val;
	    if(flushLandings)
	    {
	    	stringerTopToRoughFloor = stringerTopToRoughFloor + calcRiser.val;
	    	if(ceilingThickness.val < stringerTopVtEdge + stringerTopToRoughFloor)
	    		hangerBoard = true;
	    }

	    if(mode != 1)
	    {
	    	// bottom floor line with hatching
	    	pdf.setLineWidth(0.5 / calculatedDisplayScale);
	    	pdf.beginPath();
	    	// The floor stub is centred on half the level cut, and its width is a fifth of calcRun
	    	// on each side. Mode 2 draws it out to the left, and mode 3 draws it out to the riser
	    	// dimension clearance.
	    	x = calcRun / 5.0 + stringerBottomHzEdge / 2.0;
	    	y = 0;
	    	pdf.moveToPoint(x, y);
	    	switch(mode)
	    	{
	    	case 2:
	    		x = x - calcRun / 2.5;
	    		break;
	    	case 3:
	    		x = - subRiserThickness.val - riserThickness.val - 10.0 / calculatedDisplayScale;
	    		break;
	    	}
	    	pdf.lineToPoint(x, y);
	    	pdf.strokePath();

	    	// The hatching uses 45 degree ticks, each one hashIncr long and spaced a fiftieth of
	    	// calcRun apart. Each tick hangs below the floor line.
	    	double hashIncr = calcRun / 50.0;
	    	for(; x < stringerBottomHzEdge / 2.0 + calcRun / 5.0 - hashIncr; x += hashIncr)
	    	{
	    		pdf.moveToPoint(x, -hashIncr);
	    		pdf.lineToPoint(x + hashIncr, 0.0);
	    	}
	    	pdf.strokePath();

	    	if(hangerBoard)
	    	{
	    		// hanger board outline
	    		x = stringerRun;
	    		y = stringerRise;
	    		pdf.beginPath();
	    		pdf.moveToPoint(x, y);
	    		y = y + stringerTopToRoughFloor;
	    		pdf.lineToPoint(x, y);
	    		x = x + hangerboardThickness.val;
	    		pdf.lineToPoint(x, y);
	    		y = y - (stringerTopVtEdge + stringerTopToRoughFloor);
	    		pdf.lineToPoint(x, y);
	    		x = x - hangerboardThickness.val;
	    		pdf.lineToPoint(x, y);
	    		pdf.closePath();
	    		pdf.strokePath();

	    		if(mode == 2)
	    		{
	    			// After rotating by -90 degrees the dimension runs down the hanger board's
	    			// face. The local x axis then measures vertical height.
	    			pdf.saveGState();
	    			pdf.translateCTM(hangerboardThickness.val + stringerRun, stringerRise + stringerTopToRoughFloor);
	    			pdf.rotateCTM(- Math.PI / 2);
	    			tmpOp.valueFrom(calcRiser);
	    			tmpOp.val = stringerTopVtEdge + stringerTopToRoughFloor;
	    			tmpOp.den = 0;
	    			dimensionForContext(pdf, calculatedDisplayScale, 1, tmpOp.val,
	    					calcRun / 5.0 + 6.0 / calculatedDisplayScale,
	    					"Hanger Board: " + hangerboardThickness + " x " + tmpOp, false);
	    			pdf.beginPath();
	    			pdf.moveToPoint(stringerTopVtEdge + stringerTopToRoughFloor,
	    					hangerboardThickness.val + 6.0 / calculatedDisplayScale);
	    			pdf.lineToPoint(stringerTopVtEdge + stringerTopToRoughFloor,
	    					calcRun / 5.0 + 6.0 / calculatedDisplayScale);
	    			pdf.strokePath();
	    			pdf.restoreGState();
	    		}
	    	}

	    	// top floor framing, filled gray
	    	pdf.setRGBFillColor(0.75, 0.75, 0.75);
	    	x = stringerRun;
	    	y = stringerRise;
	    	if(hangerBoard)
	    		x = x + hangerboardThickness.val;
	    	pdf.beginPath();
	    	y = y + stringerTopToRoughFloor;
	    	x = x + calcRun / 5.0;
	    	pdf.moveToPoint(x, y);
	    	x = x - calcRun / 5.0;
	    	pdf.lineToPoint(x, y);
	    	y = y - (ceilingThickness.val - topFloorFinishedThickness.val);
	    	pdf.lineToPoint(x, y);
	    	x = x + calcRun / 5.0;
	    	pdf.lineToPoint(x, y);
	    	y = y + (ceilingThickness.val - topFloorFinishedThickness.val);
	    	pdf.moveToPoint(x, y);
	    	// drawPath(3) is the fill-and-stroke mode used for the gray framing blocks in this
	    	// file.
	    	pdf.drawPath(3);

	    	if(mode == 3)
	    	{
	    		// top finished floor
	    		x = stringerRun;
	    		y = stringerRise + stringerTopToRoughFloor;
	    		pdf.beginPath();
	    		pdf.moveToPoint(x, y);
	    		y = y + topFloorFinishedThickness.val;
	    		pdf.lineToPoint(x, y);
	    		x = x + calcRun / 5.0;
	    		if(hangerBoard)
	    			x = x + hangerboardThickness.val;
	    		pdf.lineToPoint(x, y);
	    		pdf.strokePath();
	    	}

	    	if(calcRise > headroomHeight.val)
	    	{
	    		// stairwell opening
	    		x = stringerRun;
	    		y = stringerRise + stringerTopToRoughFloor;
	    		if(hangerBoard)
	    			x = x + hangerboardThickness.val;
	    		tmpOp.valueFrom(thisRun);
	    		// The opening is the horizontal span under the sloped stair where headroom plus
	    		// ceiling depth is reached, found by scaling that height by tread/riser. Without a
	    		// flush landing one more tread is added, and the riser and hanger board
	    		// thicknesses are added in both cases. Example: headroom 80, ceiling 10, tread 10,
	    		// riser 7.5 gives 90 x 10 / 7.5 = 120, plus 10 = 130.
	    		tmpOp.val = (headroomHeight.val + ceilingThickness.val) * calcTread.val / calcRiser.val
	    				+ (flushLandings ? 0.0 : calcTread.val);
	    		tmpOp.val += riserThickness.val + (hangerBoard ? hangerboardThickness.val : 0.0);
	    		tmpOp.den = 0;
	    		x = x - tmpOp.val;
	    		pdf.saveGState();
	    		pdf.translateCTM(x, y);
	    		switch(mode)
	    		{
	    		case 2:
	    			dimensionForContext(pdf, calculatedDisplayScale, 1, tmpOp.val, 6.0 / calculatedDisplayScale,
	    					"<8> Minimum Rough Stairwell Opening: " + tmpOp, true);
	    			// The state is restored right after the dimension, so the framing blocks that
	    			// follow are drawn at the unshifted opening position.
	    			pdf.restoreGState();
	    			x = x - calcRun / 5.0;
	    			pdf.beginPath();
	    			pdf.moveToPoint(x, y);
	    			x = x + calcRun / 5.0;
	    			pdf.lineToPoint(x, y);
	    			y = y - (ceilingThickness.val - topFloorFinishedThickness.val);
	    			pdf.lineToPoint(x, y);
	    			x = x - calcRun / 5.0;
	    			pdf.lineToPoint(x, y);
	    			y = y + (ceilingThickness.val - topFloorFinishedThickness.val);
	    			pdf.moveToPoint(x, y);
	    			pdf.drawPath(3);
	    			break;
	    		case 3:
	    		{
	    			dimensionForContext(pdf, calculatedDisplayScale, 1, tmpOp.val, 6.0 / calculatedDisplayScale,
	    					"<8> Minimum Finished Stairwell Opening: " + tmpOp, true);
	    			pdf.restoreGState();
	    			double xOpening = x;
	    			pdf.beginPath();
	    			pdf.moveToPoint(x, y);
	    			y = y + topFloorFinishedThickness.val;
	    			pdf.lineToPoint(x, y);
	    			x = - subRiserThickness.val - riserThickness.val - 10.0 / calculatedDisplayScale;
	    			pdf.lineToPoint(x, y);
	    			pdf.drawPath(3);
	    			y = y - topFloorFinishedThickness.val;
	    			pdf.beginPath();
	    			pdf.moveToPoint(x, y);
	    			x = xOpening;
	    			pdf.lineToPoint(x, y);
	    			y = y - (ceilingThickness.val - topFloorFinishedThickness.val);
	    			pdf.lineToPoint(x, y);
	    			x = - subRiserThickness.val - riserThickness.val - 10.0 / calculatedDisplayScale;
	    			pdf.lineToPoint(x, y);
	    			y = y + (ceilingThickness.val - topFloorFinishedThickness.val);
	    			pdf.moveToPoint(x, y);
	    			pdf.drawPath(3);
	    			break;
	    		}
	    		}
	    	}
	    }

	    // dimensions
	    switch(mode)
	    {
	    case 1:
	    {
	    	// cut marks along the stringer
	    	pdf.saveGState();
	    	pdf.setLineWidth(1.0 / (3.0 * calculatedDisplayScale));
	    	// After rotating by the pitch, x measures along the stringer's slope. Each cut mark is
	    	// one stair diagonal, the square root of riser squared plus tread squared, past the
	    	// previous mark.
	    	pdf.rotateCTM(calcPitch.val);
	    	x = 0;
	    	y = 3.0 / calculatedDisplayScale
	    			+ (calcRiser.val - treadThickness.val - subTreadThickness.val
	    					+ bottomFloorFinishedThickness.val) * Math.cos(calcPitch.val);
	    	int i1 = 1;
	    	x = x + (calcRiser.val - treadThickness.val - subTreadThickness.val
	    			+ bottomFloorFinishedThickness.val) * Math.sin(calcPitch.val);
	    	tmpOp.valueFrom(thisRun);
	    	tmpOp.val = x;
	    	tmpOp.den = 0;
	    	dimensionForContext(pdf, calculatedDisplayScale, i1, tmpOp.val, y,
	    			i1 + ": " + tmpOp, true);
	    	for(i1 = 2; i1 < nRisers; i1++)
	    	{
	    		x = x + Math.sqrt(calcRiser.val * calcRiser.val + calcTread.val * calcTread.val);
	    		tmpOp.val = x;
	    		tmpOp.den = 0;
	    		dimensionForContext(pdf, calculatedDisplayScale, i1, tmpOp.val, y,
	    				i1 + ": " + tmpOp, true);
	    	}
	    	// The final mark is the full stringer length, the diagonal of stringerRise by
	    	// stringerRun, not the sum of the steps.
	    	x = Math.sqrt(stringerRise * stringerRise + stringerRun * stringerRun);
	    	tmpOp.val = x;
	    	tmpOp.den = 0;
	    	dimensionForContext(pdf, calculatedDisplayScale, i1, tmpOp.val, y, "Length: " + tmpOp, true);

	    	// stringer ends
	    	pdf.saveGState();
	    	pdf.rotateCTM(- Math.PI / 2);
	    	x = (calcRiser.val - treadThickness.val - subTreadThickness.val
	    			+ bottomFloorFinishedThickness.val) * Math.cos(calcPitch.val);
	    	pdf.translateCTM(-x, -24.0 / calculatedDisplayScale);
	    	y = 3.0 / calculatedDisplayScale;
	    	tmpOp.valueFrom(calcRiser);
	    	tmpOp.val = x;
	    	tmpOp.den = 0;
	    	dimensionForContext(pdf, calculatedDisplayScale, 1, tmpOp.val, y, tmpOp.toString(), false);
	    	// The first translate undoes the earlier offset. The second moves to the far end of
	    	// the stringer for its end dimensions.
	    	pdf.translateCTM(x, 24.0 / calculatedDisplayScale);
	    	pdf.translateCTM(-x, Math.sqrt(stringerRise * stringerRise + stringerRun * stringerRun));
	    	x = 0;
	    	y = 3.0 / calculatedDisplayScale;
	    	pdf.beginPath();
	    	pdf.moveToPoint(x, y);
	    	pdf.lineToPoint(x, 30.0 / calculatedDisplayScale + y);
	    	pdf.closePath();
	    	pdf.strokePath();
	    	x = x + (calcTread.val - subRiserThickness.val) * Math.sin(calcPitch.val);
	    	tmpOp.valueFrom(calcTread);
	    	tmpOp.val = x;
	    	tmpOp.den = 0;
	    	dimensionForContext(pdf, calculatedDisplayScale, 1, tmpOp.val, y, tmpOp.toString(), true);
	    	x = stringerSize;
	    	tmpOp.valueFrom(calcTread);
	    	tmpOp.val = x;
	    	tmpOp.den = 0;
	    	String titleString = afm.selectedTitleForKey("stairStringerSize");
	    	// When the data model has a selected title for the stringer size, such as a lumber
	    	// name, that title is shown instead of the number.
	    	dimensionForContext(pdf, calculatedDisplayScale, 2, tmpOp.val, y,
	    			titleString != null ? titleString : tmpOp.toString(), true);
	    	pdf.restoreGState();

	    	// dashed stock outline
	    	pdf.setLineWidth(1.0 / (2.0 * calculatedDisplayScale));
	    	// The dash pattern is in drawing units, since it is applied after scaling.
	    	double[] pattern = new double[4];
	    	pattern[0] = 0.1;
	    	pattern[1] = 0.05;
	    	pattern[2] = 0.05;
	    	pattern[3] = 0.05;
	    	// The dashed outline is the uncut board in stringer-aligned coordinates: full length
	    	// by stringerSize deep.
	    	pdf.setLineDash(0.0, pattern, 4);
	    	x = 0;
	    	y = 0;
	    	pdf.beginPath();
	    	pdf.moveToPoint(x, y);
	    	y = y + (calcRiser.val - treadThickness.val - subTreadThickness.val
	    			+ bottomFloorFinishedThickness.val) * Math.cos(calcPitch.val);
	    	pdf.lineToPoint(x, y);
	    	x = x + Math.sqrt(stringerRise * stringerRise + stringerRun * stringerRun);
	    	pdf.lineToPoint(x, y);
	    	y = y - stringerSize;
	    	pdf.lineToPoint(x, y);
	    	x = 0;
	    	pdf.lineToPoint(x, y);
	    	pdf.closePath();
	    	pdf.strokePath();
	    	pdf.restoreGState();
	    	break;
	    }
	    case 2:
	    	pdf.beginPath();
	    	x = calcRun / 5.0 + stringerBottomHzEdge / 2.0;
	    	y = 0;
	    	pdf.moveToPoint(12.0 / calculatedDisplayScale + x, y);
	    	// The offset beyond the stringer run is the sub riser thickness, 0.0625 when that
	    	// thickness is zero, but only when there is a hanger board.
	    	x = (hangerBoard ? subRiserThickness.val != 0.0 ? subRiserThickness.val : 0.0625 : 0.0)
	    			+ stringerRun
	    			+ calcRun / 5.0;
	    	pdf.lineToPoint(12.0 / calculatedDisplayScale + x, y);
	    	pdf.strokePath();

	    	y = stringerRise + stringerTopToRoughFloor;
	    	pdf.saveGState();
	    	pdf.translateCTM(x, y);
	    	pdf.rotateCTM(- Math.PI / 2);
	    	dimensionForContext(pdf, calculatedDisplayScale, 2, roughRise.val, 6.0 / calculatedDisplayScale,
	    			"Rough Rise: " + roughRise, true);
	    	pdf.restoreGState();

	    	x = stringerRun;
	    	y = stringerRise;
	    	x = x - (calcTread.val - subRiserThickness.val);
	    	pdf.saveGState();
	    	pdf.translateCTM(x, y);
	    	pdf.rotateCTM(Math.PI / 2);
	    	tmpOp.valueFrom(calcRiser);
	    	tmpOp.val = stringerTopToRoughFloor;
	    	tmpOp.den = 0;
	    	dimensionForContext(pdf, calculatedDisplayScale, 2, tmpOp.val, 6.0 / calculatedDisplayScale,
	    			"Stringer Top to Rough Floor: " + tmpOp, true, true);
	    	pdf.restoreGState();

	    	pdf.saveGState();
	    	pdf.rotateCTM(Math.PI / 2);
	    	tmpOp.valueFrom(calcRiser);
	    	tmpOp.val = bottomFloorFinishedThickness.val + calcRiser.val - treadThickness.val
	    			- subTreadThickness.val;
	    	tmpOp.den = 0;
	    	dimensionForContext(pdf, calculatedDisplayScale, 1, tmpOp.val, 6.0 / calculatedDisplayScale,
	    			"First Step Rough Rise: " + tmpOp, false);
	    	pdf.restoreGState();

	    	tmpOp.valueFrom(thisRun);
	    	tmpOp.val = stringerRun;
	    	tmpOp.den = 0;
	    	// Negative level values in dimensionForContext are used here for dimensions placed
	    	// below the drawing.
	    	dimensionForContext(pdf, calculatedDisplayScale, -2, tmpOp.val, -6.0 / calculatedDisplayScale,
	    			"Stringer Run: " + tmpOp, false);
	    	pdf.beginPath();
	    	pdf.moveToPoint(stringerRun, -6.0 / calculatedDisplayScale);
	    	pdf.lineToPoint(stringerRun, stringerRise - stringerTopVtEdge - 6.0 / calculatedDisplayScale);
	    	pdf.strokePath();
	    	break;
	    case 3:
	    {
	    	// riser heights
	    	pdf.saveGState();
	    	pdf.setLineWidth(0.5 / calculatedDisplayScale);
	    	pdf.translateCTM(- subRiserThickness.val - riserThickness.val, 0.0);
	    	pdf.rotateCTM(Math.PI / 2);
	    	// The riser heights are cumulative from the bottom finished floor. There are nRisers
	    	// marks after the first, each one riser higher.
	    	x = bottomFloorFinishedThickness.val;
	    	y = 12.0 / calculatedDisplayScale;
	    	tmpOp.valueFrom(roughRise);
	    	tmpOp.val = x;
	    	tmpOp.den = 0;
	    	dimensionForContext(pdf, calculatedDisplayScale, 1, tmpOp.val, y, tmpOp.toString(), true);
	    	int i1;
	    	for(i1 = 1; i1 < nRisers + 1; i1++)
	    	{
	    		tmpOp.valueFrom(roughRise);
	    		x = x + calcRiser.val;
	    		tmpOp.val = x;
	    		tmpOp.den = 0;
	    		dimensionForContext(pdf, calculatedDisplayScale, i1 + 1, tmpOp.val, y,
	    				i1 + ": " + tmpOp, true);
	    	}
	    	pdf.restoreGState();

	    	// tread runs
	    	pdf.saveGState();
	    	pdf.translateCTM(- subRiserThickness.val - riserThickness.val, 0.0);
	    	pdf.setLineWidth(0.5 / calculatedDisplayScale);
	    	x = 0;
	    	y = -12.0 / calculatedDisplayScale;
	    	tmpOp.valueFrom(thisRun);
	    	tmpOp.val = x;
	    	tmpOp.den = 0;
	    	// Cumulative tread run marks, one fewer with flush landings, because the top floor
	    	// stands in for the last tread.
	    	for(i1 = 1; i1 < (flushLandings ? 0 : 1) + nRisers; i1++)
	    	{
	    		x = x + calcTread.val;
	    		tmpOp.valueFrom(thisRun);
	    		tmpOp.val = x;
	    		dimensionForContext(pdf, calculatedDisplayScale, -(i1 + 5), tmpOp.val, y,
	    				i1 + ": " + tmpOp, true);
	    	}
	    	pdf.restoreGState();
	    	break;
	    }
	    }
	
	    // This returns to unscaled page points for the scale bar, notes and title.
	    pdf.restoreGState();		// restore from move or scaling operations

	    double yOffset = inchesToPoints(0.4) + 5;		// plot scale at bottom left
	    plotScale(pdf, inchesToPoints(2.5), yOffset, calculatedDisplayScale);
	    
	    
	    x = inchesToPoints(8.25);
	    y = inchesToPoints(7);
	    
    	pdf.text
	    ("NOTES:", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

	    // The notes use a 16 point line pitch. Note 7 is seven lines, hence the 112 point drop
	    // before note 8.
	    y = y - 24;
	    
    	pdf.text
	    ("1.   Rough Rise:", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

    	pdf.text
	    (roughRise.toString(), 
	    		x + inchesToPoints(1.25), 
	    		y, 
	    		12, 
	    		1);

	    y = y - 16;	
	    
    	pdf.text
	    ("2.   Run:", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

    	pdf.text
	    (thisRun.toString(), 
	    		x + inchesToPoints(1.25), 
	    		y, 
	    		12, 
	    		1);
	    
	    y = y - 16;	

	    pdf.text
	    ("3.   Unit Rise:", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

    	pdf.text
	    (calcRiser.toString(), 
	    		x + inchesToPoints(1.25), 
	    		y, 
	    		12, 
	    		1);
	    
	    y = y - 16;	

	    pdf.text
	    ("4.   Unit Run:", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

    	pdf.text
	    (calcTread.toString(), 
	    		x + inchesToPoints(1.25), 
	    		y, 
	    		12, 
	    		1);
	    
	    y = y - 16;	

	    pdf.text
	    ("5.   Pitch:", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

    	pdf.text
	    (calcPitch.toString(), 
	    		x + inchesToPoints(1.25), 
	    		y, 
	    		12, 
	    		1);
	    
	    y = y - 16;	

	    pdf.text
	    ("6.   Throat:", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

    	pdf.text
	    (calcThroat.toString(), 
	    		x + inchesToPoints(1.25), 
	    		y, 
	    		12, 
	    		1);
	    
	    y = y - 16;

	    pdf.text
	    ("7.   Provisions for the Kickboard,\n      the Ledger, and the\n      reinforcement of the\n      Hangerboard are not shown.\n      YOU are responsible for\n      assuring a safe and code\n      compliant design.", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

	    x = x - 4;
	    y = y - 112;
	    
    	// Note 8 matches the "<8>" stairwell opening labels, which are drawn only in modes 2 and
    	// 3.
    	if(mode != 1)
		    pdf.text
		    ("<8> Stairwell Opening dimension\n       shown is without wallboard\n       and trim. Account for these\n       thicknesses as necessary.", 
		    		x, 
		    		y, 
		    		12, 
		    		1);
   
	    File outputFile = null;
	    
	    switch(mode)
	    {
	    case 1:
		    pdf.text
		    ("Stringer Layout", 
		    		inchesToPoints(7.35), 
		    		inchesToPoints(1.05) + 5, 
		    		24, 
		    		1);
	    	outputFile = pdf.outputToFile("TorlaNiaStringerLayout.pdf");
	    	break;
	    case 2:
		    pdf.text
		    ("Stringer Installation", 
		    		inchesToPoints(7.35), 
		    		inchesToPoints(1.05) + 5, 
		    		24, 
		    		1);
	    	outputFile = pdf.outputToFile("TorlaNiaStringerInstallation.pdf");
	    	break;
	    case 3:
		    pdf.text
		    ("Finished Layout", 
		    		inchesToPoints(7.35), 
		    		inchesToPoints(1.05) + 5, 
		    		24, 
		    		1);
	    	outputFile = pdf.outputToFile("TorlaNiaFinishedLayout.pdf");
	    	break;
	    }

		return outputFile;
	}
	    

}
