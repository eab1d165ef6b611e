/*
 * Simulates a pendulum whose length is changed by a rotating crank, and animates it in a Swing
 * panel. init builds the input fields, sets the geometry and starts a thread that runs the loop in
 * run. Every 10 ms the loop advances the crank angle alpha, derives the pendulum length and its
 * rate of change, integrates the swing angle, and asks for a repaint. paint erases the previous
 * frame by redrawing it in white, then draws the new one. Mouse handlers and the Ok button change
 * fields that the animation thread reads, with no synchronization.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

// Simulation du mouvement d'un pendule de longueur variable (botafumeiro)

public class botafumeiro
extends JPanel
implements Runnable, MouseListener, MouseMotionListener, ActionListener {

static final long serialVersionUID=210203L;
int XMAX,YMAX;
int X0,Y0;
int ECH;
int R;
int Y1,X2,Y2,X2p,Y2p,XM,YM,XMp,YMp;
double angularAcceleration;
double angularVelocity,angle,angleMax,sina,cosa,alpha,pi2;
double amort,gravity;
double length,lengthPrev,length0,lengthRate,pivotLength,dt;
double m,radius,radiusPlusPivot,speed,vts;
Thread trace;
boolean debut,deplace,moteur;
String label;
TextField tfdt,tfamort,tm,tvts,tr;
Button ok;

/**
 * Returns d unchanged when s is not a number, so a field holding "abc" keeps the previous value.
 */
private double sd(String s,double d) {
	try { d=Double.valueOf(s).doubleValue(); } catch (NumberFormatException e) { };
	return d; 
}

private int si(String s,int i) {
	try { i=Integer.valueOf(s).intValue(); } catch (NumberFormatException e) { };
	return i; 
}

public void init() {
// backg color
	setBackground(Color.white);
	setFont(new Font("Arial",Font.PLAIN,10)); 
	addMouseMotionListener(this); 
	addMouseListener(this); 
// champs de saisie
	add(new Label("amort. = "));
	tfamort=new TextField("0.2",10); add(tfamort);
	// Math.abs turns a negative entry such as "-0.3" into 0.3.
	amort=Math.abs(sd(tfamort.getText(),0.2));
	add(new Label("dt = "));
	tfdt=new TextField("0.014",10); add(tfdt);
	dt=Math.abs(sd(tfdt.getText(),0.014));
	add(new Label("v = "));
	tvts=new TextField("1.0",10); add(tvts);
	vts=Math.abs(sd(tvts.getText(),1.0));
	add(new Label("r = "));
	tr=new TextField("0.05",10); add(tr);
	radius=Math.abs(sd(tr.getText(),0.05));
	ok=new Button("Ok");
	ok.addActionListener(this); add(ok);
// init. variables
	pi2=2*Math.PI;
	ECH=200; // echelle
	speed=vts*pi2;
	gravity=9.81; // gravity N/kg
	alpha=0;
	angleMax=0.17; // 10 deg.
	sina=0;
	cosa=1;
	pivotLength=0.2; // 20 cm (m)
	// With the default radius, 0.05*200 gives a circle of 10 pixels.
	R=(int)(radius*ECH); // rayon pivot (pixels)
	radiusPlusPivot=radius+pivotLength;
	length0=1.0;
	// Same formula as in run with alpha=0: 1.0-sqrt(0.0025+0.0625) gives about 0.745 m.
	length=length0-Math.sqrt(radius*radius+radiusPlusPivot*radiusPlusPivot);
	lengthPrev=length;
	debut=true;
	moteur=false;
	deplace=false;
	// The thread starts last, so run only sees fields that are already set.
	trace=new Thread(this);
	trace.start();
}

public void run() {
	while(true) {
		if(!deplace) {
			if(moteur) {
				alpha=alpha+(speed*dt);
				if(alpha>pi2) alpha=alpha-pi2;
				lengthPrev=length;
				// The length varies with the crank position. With r=0.05, alpha=π/2 gives
				// 1-sqrt(0.09)=0.7 and alpha=3π/2 gives 1-sqrt(0.04)=0.8.
				length=length0-Math.sqrt(radius*radius+(radiusPlusPivot*radiusPlusPivot)+(2*radius*radiusPlusPivot*Math.sin(alpha)));
				// A finite difference over one step. It feeds the 2·L'·ω term, which pumps or
				// drains the swing.
				lengthRate=(length-lengthPrev)/dt;
			} else lengthRate=0.0;
			sina=Math.sin(angle);
			cosa=Math.cos(angle);
			// The speed is updated first and the new speed then moves the angle.
			angularAcceleration=-(((gravity*sina)+(2*lengthRate*angularVelocity))/length)-(amort*angularVelocity); 
			angularVelocity=angularVelocity+(angularAcceleration*dt); 
			angle=angle+(angularVelocity*dt); 
		}
		// Repainting goes on during a drag, so the bob follows the mouse.
		repaint();
		try { Thread.sleep(10); } catch (InterruptedException e) { };
	}
}

public void paint(Graphics g) {
	// Runs on the first paint or while the size is unknown. It clears the panel and fixes the
	// pivot: Y1=100+0.2*200=140.
	if(debut||XMAX==0||YMAX==0) {
		debut=false;
		YMAX=getSize().height;
		XMAX=getSize().width;
		g.setColor(Color.white); 
		g.fillRect(0,0,XMAX,YMAX);
		X0=XMAX/2; // center X 
		Y0=100; // center Y 
		Y1=Y0+(int)(pivotLength*ECH);
	}
// effacement
	g.setColor(Color.white); 
	// Erases the previous frame by redrawing its saved coordinates in white, instead of clearing
	// the whole panel.
	g.drawLine(X0,Y1,X2p,Y2p);
	g.drawLine(XMp,YMp,X0,Y1);
	g.drawOval(X2p-20,Y2p-20,40,40);
	g.drawOval(X0-R,Y0-R,2*R,2*R);
	g.drawLine(X0,Y0,XMp,YMp);
// liaison du pendule
	X2p=X2;
	X2=X0+(int)(length*sina*ECH);
	Y2p=Y2;
	Y2=Y1+(int)(length*cosa*ECH);
// rotating shaft
	XMp=XM; YMp=YM;
	XM=X0+(int)(radius*Math.cos(alpha)*ECH);
	// Minus because screen y grows downward.
	YM=Y0-(int)(radius*Math.sin(alpha)*ECH);
// dessin
	g.setColor(Color.green); 
	g.drawLine(X0,Y1,X2,Y2);
	g.drawLine(XM,YM,X0,Y1);
	g.setColor(Color.blue); 
	g.fillRect(X0-3,Y1-3,7,7);
	g.drawOval(X2-20,Y2-20,40,40);
	g.setColor(Color.red); 
	g.drawOval(X0-R,Y0-R,2*R,2*R);
	g.setColor(Color.black); 
	g.drawLine(X0,Y0,XM,YM);
	g.fillRect(X2-1,Y2-1,3,3);
}

public void mousePressed(MouseEvent e) {
	e.consume();
	int x=e.getX();
	int y=e.getY();
	// A 40-pixel square around the bob. A press anywhere else ends the drag.
	deplace=(x>=X2-20)&(x<=X2+20)&(y>=Y2-20)&(y<=Y2+20);
	if((x>=X0-R)&(x<=X0+R)&(y>=Y0-R)&(y<=Y0+R)) { moteur=!moteur; }
}

public void mouseMoved(MouseEvent e) { }
public void mouseDragged(MouseEvent e) { 
	e.consume();
   int x=e.getX();
   int y=e.getY();
   if(deplace) {
		if(y!=Y0) {
			// The angle is atan(dx/dy) measured from Y0. For dx=50 and dy=200, atan(0.25)=0.245,
			// which is clamped to 0.17.
			angle=x-X0;
			angle=angle/(y-Y0);
			angle=Math.atan(angle);
		} else {	
			angle=Math.PI/2;
			if(x<X0) angle=-angle;
		}
		if(y<Y0) angle=angle+Math.PI; 
		if(angle>angleMax) angle=angleMax;
		if(angle<-angleMax) angle=-angleMax;
		// The bob restarts from rest when it is released.
		angularVelocity=0.0;
		sina=Math.sin(angle);
		cosa=Math.cos(angle);
	}
}

public void mouseReleased(MouseEvent e) { 
	e.consume();
	deplace=false;
	amort=Math.abs(sd(tfamort.getText(),amort));
	dt=Math.abs(sd(tfdt.getText(),dt));
	vts=Math.abs(sd(tvts.getText(),vts));
// rayon pivot 
	radius=Math.abs(sd(tr.getText(),radius));
	if(radius>0.2) radius=0.2; // rayon limité à 0.2
	// Sets debut so the next paint clears the panel, since the erase step would draw the circle
	// with the new R.
	if(R!=(int)(radius*ECH)) debut=true; // efface l'ancien cercle
	R=(int)(radius*ECH); radiusPlusPivot=radius+pivotLength;
	speed=pi2*vts;
}

public void mouseClicked(MouseEvent e) { }
public void mouseEntered(MouseEvent e) { }
public void mouseExited(MouseEvent e) { }

/**
 * Rereads the fields exactly as a mouse release does.
 */
public void actionPerformed(ActionEvent e) {
	if(e.getSource()==ok) {
		amort=Math.abs(sd(tfamort.getText(),amort));
		dt=Math.abs(sd(tfdt.getText(),dt));
		vts=Math.abs(sd(tvts.getText(),vts));
		radius=Math.abs(sd(tr.getText(),radius));
		if(radius>0.2) radius=0.2; // rayon limité à 0.2
		if(R!=(int)(radius*ECH)) debut=true; // efface l'ancien cercle
		R=(int)(radius*ECH); radiusPlusPivot=radius+pivotLength;
		speed=pi2*vts;
	}
}

public static void main(String[] args) {
	int xmax=600; int ymax=400;
	JFrame jf;
	botafumeiro p=new botafumeiro();
	// These preset sizes are overwritten by getSize on the first paint.
	p.XMAX=xmax;
	p.YMAX=ymax;
	p.init();
	jf=new JFrame("Mouvement du pendule");
	jf.setBackground(Color.white);
	jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	jf.add(p);
	jf.setSize(xmax,ymax);
	jf.setVisible(true);
}

}
