/*
 * Tests the botafumeiro pendulum window end to end. Each test runs main, keeps the visible frame
 * titled "Mouvement du pendule", takes its first content component as the panel and waits for the
 * first drawing. Tests send synthetic mouse and action events straight to components, then poll
 * the panel's fields from the test thread, with Robot pixel reads for visual checks. The frame is
 * disposed after each test so the next one finds a fresh window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Un test par usage : démarrage, lancer du pendule, moteur, paramètres

public class botafumeiroTest {

botafumeiro p;
Frame f;

@Before
public void demarre() {
	botafumeiro.main(new String[0]);
	// If several visible frames match, the last one found wins.
	for(Frame g : Frame.getFrames())
		if(g.isVisible() && g.getTitle().equals("Mouvement du pendule")) f=g;
	p=(botafumeiro)((JFrame)f).getContentPane().getComponent(0);
	assertTrue(attend(() -> p.Y2>0)); // premier dessin fait
}

@After
public void ferme() { f.dispose(); }

// sonde la condition toutes les ms, au plus 10 s
boolean attend(BooleanSupplier c) {
	// The condition is checked before the deadline, so a condition that already holds returns true
	// at once; an interrupted sleep is ignored and polling continues.
	long fin=System.currentTimeMillis()+10000;
	while(!c.getAsBoolean()) {
		if(System.currentTimeMillis()>fin) return false;
		try { Thread.sleep(1); } catch (InterruptedException e) { };
	}
	return true;
}

void souris(int id,int x,int y) {
	// dispatchEvent delivers the event on the calling thread, in panel coordinates, with button 1
	// held and a click count of one.
	p.dispatchEvent(new MouseEvent(p,id,System.currentTimeMillis(),MouseEvent.BUTTON1_DOWN_MASK,x,y,1,false,MouseEvent.BUTTON1));
}

void ok() {
	p.ok.dispatchEvent(new ActionEvent(p.ok,ActionEvent.ACTION_PERFORMED,"Ok"));
}

@Test
public void demarrageMontreChampsEtPenduleAuReposSurBlanc() throws Exception {
	for(Component c : new Component[] {f,p.tfamort,p.tfdt,p.tvts,p.tr,p.ok}) assertTrue(c.isShowing());
	assertEquals(p.X0,p.X2);
	assertTrue(p.Y2>p.Y1);
	Robot r=new Robot();
	r.waitForIdle();
	f.repaint();
	r.waitForIdle();
	Thread.sleep(500);
	Point o=p.getLocationOnScreen();
	// Samples 20 px in from the panel's lower-left corner.
	assertEquals(Color.white,r.getPixelColor(o.x+20,o.y+p.getHeight()-20));
}

@Test
public void lacherApresDeplacementLanceUneOscillationAmortie() throws Exception {
	int x=p.X2,y=p.Y2;
	souris(MouseEvent.MOUSE_PRESSED,x,y);
	Thread.sleep(50);
	souris(MouseEvent.MOUSE_DRAGGED,x+300,y);
	// A 300 px drag still leaves the angle at angleMax.
	assertEquals(p.angleMax,p.angle,0);
	Thread.sleep(300);
	assertEquals(p.angleMax,p.angle,0); // physique suspendue
	souris(MouseEvent.MOUSE_RELEASED,x+300,y);
	// The angle must go negative, then positive, then its peak before the next negative value must
	// stay under 90% of angleMax, showing damping.
	assertTrue(attend(() -> p.angle<0));
	assertTrue(attend(() -> p.angle>0));
	double[] max={0};
	assertTrue(attend(() -> { max[0]=Math.max(max[0],p.angle); return p.angle<0; }));
	assertTrue(max[0]<0.9*p.angleMax);
}

@Test
public void clicSurLeMoteurFaitVarierLaLongueurEtUnSecondLArrete() throws Exception {
	double repos=p.length,min=p.length0-(p.radiusPlusPivot+p.radius),max=p.length0-(p.radiusPlusPivot-p.radius);
	souris(MouseEvent.MOUSE_PRESSED,p.X0,p.Y0);
	souris(MouseEvent.MOUSE_RELEASED,p.X0,p.Y0);
	assertTrue(attend(() -> Math.abs(p.length-repos)>0.01));
	for(int i=0;i<50;i++,Thread.sleep(10)) assertTrue(p.length>=min-1e-9 && p.length<=max+1e-9);
	souris(MouseEvent.MOUSE_PRESSED,p.X0,p.Y0);
	souris(MouseEvent.MOUSE_RELEASED,p.X0,p.Y0);
	Thread.sleep(50);
	double l=p.length;
	Thread.sleep(300);
	assertEquals(l,p.length,0);
}

@Test
public void okEtLacherDeSourisAppliquentLesValeursSaisies() throws Exception {
	p.tfamort.setText("0.5"); p.tfdt.setText("0.01"); p.tvts.setText("-2"); p.tr.setText("0.5");
	ok();
	assertEquals(0.5,p.amort,0);
	assertEquals(0.01,p.dt,0);
	// A vts of −2 is stored as 2, and speed is 2π·vts = 4π.
	assertEquals(2,p.vts,0);
	assertEquals(4*Math.PI,p.speed,1e-12);
	assertEquals(0.2,p.radius,0);
	assertEquals(0.4,p.radiusPlusPivot,1e-12);
	Robot r=new Robot();
	r.waitForIdle();
	Thread.sleep(500);
	Point o=p.getLocationOnScreen();
	assertEquals(Color.red,r.getPixelColor(o.x+p.X0,o.y+p.Y0-40)); // nouveau cercle, ancien effacé
	assertEquals(Color.white,r.getPixelColor(o.x+p.X0,o.y+p.Y0-10));
	souris(MouseEvent.MOUSE_PRESSED,p.X0+30,p.Y0);
	assertTrue(p.moteur);
	// Non-numeric dt leaves the previous 0.01 in place.
	p.tfdt.setText("abc");
	ok();
	assertEquals(0.01,p.dt,0);
	p.tfamort.setText("0.3"); p.tfdt.setText("x"); p.tvts.setText("-3"); p.tr.setText("1");
	// Releasing the mouse applies the fields too: "x" leaves dt unchanged, −3 gives vts 3 and
	// speed 6π, and a tr of 1 keeps radius at 0.2.
	souris(MouseEvent.MOUSE_RELEASED,5,p.getHeight()-5);
	assertEquals(0.3,p.amort,0);
	assertEquals(0.01,p.dt,0);
	assertEquals(3,p.vts,0);
	assertEquals(6*Math.PI,p.speed,1e-12);
	assertEquals(0.2,p.radius,0);
}

}
