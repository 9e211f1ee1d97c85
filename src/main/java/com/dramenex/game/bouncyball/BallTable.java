/*
 * Builds the static table parts and the two jointed paddles in the shared physics world, and sets
 * paddle angles directly on request. The constructor loads five OBJ models and turns each mesh
 * part into its own entity. Each part gets a GImpact mesh shape and a constructor registered under
 * a name plus index. Static parts have mass 0; paddles have mass 3 and are tied to their hinge by
 * a motor-enabled hinge constraint. rotate and shoot keep one angle per paddle, in degrees, and
 * write it straight into the body transform with velocities zeroed; shoot then clears the stored
 * angle.
 */
package com.dramenex.game.bouncyball;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.loader.ObjLoader;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.Collision;
import com.badlogic.gdx.physics.bullet.collision.btConvexHullShape;
import com.badlogic.gdx.physics.bullet.collision.btGImpactMeshShape;
import com.badlogic.gdx.physics.bullet.collision.btShapeHull;
import com.badlogic.gdx.physics.bullet.collision.btTriangleIndexVertexArray;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btHingeConstraint;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.physics.bullet.dynamics.btTypedConstraint;
import com.badlogic.gdx.utils.Array;

public class BallTable {

	/**
	 * Z depth at which every part is placed; the background sits 0.05 lower.
	 */
	public static float  boardTopPos = -0.0f;
	btTriangleIndexVertexArray frameVertexArray;
	btTriangleIndexVertexArray containerVertexArray;

	int drop = 0;
	/**
	 * One loader per model file, though the divider, frame and background models all load through
	 * objLoaderTable.
	 */
	public ObjLoader objLoaderFrame = new ObjLoader();
	public ObjLoader objLoaderPaddle = new ObjLoader();
	public ObjLoader objLoaderTable = new ObjLoader();
	public ObjLoader objLoaderHinge = new ObjLoader();
	public ObjLoader objLoaderContainer = new ObjLoader();
	BulletEntity theBed,theFrame,theContainer,theGround,thePocket;
	Array<BulletEntity> tableParts = new Array<BulletEntity>(); 
	/**
	 * Paddle angles in degrees, clamped to 0 to 110 by rotate. The left angle is applied negated,
	 * so equal values give mirror-image poses about x = 0.
	 */
	float lpAngle=0;
	float rpAngle=0;
	Matrix4 xform = new Matrix4();
	Vector3 rotAxis = new Vector3(0,0,1);
	boolean ld = false;
	boolean rd = false;
	/**
	 * Holds the two hinge joints so dispose can free them.
	 */
	final Array<btTypedConstraint> constraints = new Array<btTypedConstraint>();
	/**
	 * Pivot of both paddles and hinges: x is -0.8 on the left and +0.8 on the right, y is -1.8.
	 */
	float YPos= -1.8f;
	float XPos=0.8f;
	/**
	 * Upper limit of the left hinge and negated lower limit of the right one. At 0, the left
	 * paddle swings only through negative angles and the right only through positive ones.
	 */
	float offset=0;
	Vector3 leftPaddlePos = new Vector3();
	Vector3 rightPaddlePos = new Vector3();
	/**
	 * Overwritten for every part of the first three models, so only the last array stays in the
	 * field. Each one is passed to addDisposable before it is replaced.
	 */
	btTriangleIndexVertexArray tableVertexArray;
	btTriangleIndexVertexArray paddleVertexArray;
	BulletEntity left_paddle;
	BulletEntity right_paddle;
	btTriangleIndexVertexArray hingeVertexArray;
	BulletEntity left_hinge;
	BulletEntity right_hinge;

	public BallTable(BulletWorld world,ModelBuilder modelBuilder){
		GameGlobals g = GameGlobals.getInstance();
		
		if (drop!=1){
			Model loadedModel = objLoaderTable.loadModel(Gdx.files.internal("models/vball_divider.obj"));
			g.addDisposable(loadedModel);
			// Each mesh part becomes its own body. The one-part Model copies the part, material,
			// mesh and node at index i, so each of those lists needs an entry at every part index,
			// or get throws.
			for (int i = 0; i <loadedModel.meshParts.size ;++i){
				tableVertexArray = new btTriangleIndexVertexArray(loadedModel.meshParts.get(i));

				btGImpactMeshShape shape= new btGImpactMeshShape(tableVertexArray);
				shape.setMargin(0.5f);
				shape.setLocalScaling(new Vector3(1f,1f,1f));
				// updateBound has to follow the margin and scaling calls so the shape's bounds
				// include them.
				shape.updateBound();
				Model m = new Model();
				m.meshParts.add(loadedModel.meshParts.get(i));
				m.materials.add(loadedModel.materials.get(i));
				m.meshes.add(loadedModel.meshes.get(i));
				m.nodes.add(loadedModel.nodes.get(i));

				// Mass 0 makes the body static in Bullet.
				world.addConstructor("divider"+i,new BulletConstructor(m,0f,shape));
				BulletEntity be =  world.add("divider"+i, 0, 0, boardTopPos);
				tableParts.add(be);
				be.shadow=false;			
				be.body.setRestitution(0.85f);
				// Contact callbacks fire only against bodies whose callback flags include 2 or 16;
				// every part in the constructor uses this same filter.
				int filter = 2 | 16;
				be.body.setContactCallbackFilter(filter);			
				// Tags from user index 2 start at 1 for dividers, 4 for frames, 2 for paddles and
				// 0 for background and hinges. Groups can share a value: divider part 1 and paddle
				// part 0 both get 2.
				be.body.setUserIndex2(i+1);
				g.addDisposable(tableVertexArray);
			}
		}
		
		if (drop!=1){
			Model loadedModel = objLoaderTable.loadModel(Gdx.files.internal("models/vball_frame.obj"));
			g.addDisposable(loadedModel);
			for (int i = 0; i <loadedModel.meshParts.size ;++i){
				tableVertexArray = new btTriangleIndexVertexArray(loadedModel.meshParts.get(i));

				btGImpactMeshShape shape= new btGImpactMeshShape(tableVertexArray);
				shape.setMargin(0.05f);
				shape.setLocalScaling(new Vector3(1f,1f,1f));
				shape.updateBound();
				Model m = new Model();
				m.meshParts.add(loadedModel.meshParts.get(i));
				m.materials.add(loadedModel.materials.get(i));
				m.meshes.add(loadedModel.meshes.get(i));
				m.nodes.add(loadedModel.nodes.get(i));

				world.addConstructor("frame"+i,new BulletConstructor(m,0f,shape));
				BulletEntity be =  world.add("frame"+i, 0, 0, boardTopPos);
				tableParts.add(be);
				be.shadow=false;			
				be.body.setRestitution(0.6f);
				int filter = 2 | 16;
				be.body.setContactCallbackFilter(filter);			
				be.body.setUserIndex2(i+4);
				g.addDisposable(tableVertexArray);
			}
		}
		if (drop!=1){
			Model loadedModel = objLoaderTable.loadModel(Gdx.files.internal("models/vball_bg.obj"));
			g.addDisposable(loadedModel);
			for (int i = 0; i <loadedModel.meshParts.size ;++i){
				tableVertexArray = new btTriangleIndexVertexArray(loadedModel.meshParts.get(i));

				btGImpactMeshShape shape= new btGImpactMeshShape(tableVertexArray);
				shape.setMargin(0.01f);
				shape.setLocalScaling(new Vector3(1f,1f,1f));
				shape.updateBound();
				Model m = new Model();
				m.meshParts.add(loadedModel.meshParts.get(i));
				m.materials.add(loadedModel.materials.get(i));
				m.meshes.add(loadedModel.meshes.get(i));
				m.nodes.add(loadedModel.nodes.get(i));

				world.addConstructor("BG"+i,new BulletConstructor(m,0f,shape));
				// Placed 0.05 further from the camera than the other parts, which stay at
				// boardTopPos.
				BulletEntity be =  world.add("BG"+i, 0, 0, boardTopPos-0.05f);
				tableParts.add(be);
				be.shadow=false;			
				int filter = 2 | 16;
				be.body.setContactCallbackFilter(filter);
				be.body.setUserIndex2(i);
				g.addDisposable(tableVertexArray);
			}
		}
		
		// paddles
		if (drop!=1){
			Model loadedModel = objLoaderPaddle.loadModel(Gdx.files.internal("models/vball_pdl.obj"));
			g.addDisposable(loadedModel);

			for (int i = 0; i <loadedModel.meshParts.size ;++i){
				Model m = new Model();
				m.meshParts.add(loadedModel.meshParts.get(i));
				m.materials.add(loadedModel.materials.get(i));
				m.meshes.add(loadedModel.meshes.get(i));
				m.nodes.add(loadedModel.nodes.get(i));
				// The part id picks the side, so every paddle and hinge id has to contain "left"
				// or "right", otherwise be stays null.
				String name = loadedModel.meshParts.get(i).id;

				paddleVertexArray = new btTriangleIndexVertexArray(loadedModel.meshParts.get(i));

				btGImpactMeshShape shape= new btGImpactMeshShape(paddleVertexArray);

				shape.setMargin(0.2f);
				shape.setLocalScaling(new Vector3(1f,1f,1f));
				shape.updateBound();
				// Mass 3 makes the paddles dynamic, so the joint and contacts can move them.
				world.addConstructor("flipper"+i,new BulletConstructor(m,3f,shape));
				BulletEntity be=null;
				if (name.contains("left")){
					be = world.add("flipper"+i, -XPos, YPos,boardTopPos);
					left_paddle = be;
				}
				if (name.contains("right")){
					be = world.add("flipper"+i, XPos, YPos,boardTopPos);
					right_paddle = be;
				}

				// Stops Bullet from putting the paddle to sleep while it is still, so it keeps
				// reacting to the joint and contacts.
				be.body.setActivationState(Collision.DISABLE_DEACTIVATION);
				be.shadow=false;			
				be.body.setRestitution(0.8f);
				int filter =  2 | 16;
				be.body.setContactCallbackFilter(filter);			
				be.body.setUserIndex2(i+2);

				g.addDisposable(paddleVertexArray);
			}
		}
		// paddle hinges
		if (drop!=1){
			Model loadedModel = objLoaderHinge.loadModel(Gdx.files.internal("models/vball_hng.obj"));
			g.addDisposable(loadedModel);

			for (int i = 0; i <loadedModel.meshParts.size ;++i){	
				Model m = new Model();
				m.meshParts.add(loadedModel.meshParts.get(i));
				m.materials.add(loadedModel.materials.get(i));
				m.meshes.add(loadedModel.meshes.get(i));
				m.nodes.add(loadedModel.nodes.get(i));
				String name = loadedModel.meshParts.get(i).id;
				hingeVertexArray = new btTriangleIndexVertexArray(loadedModel.meshParts.get(i));

				btGImpactMeshShape shape= new btGImpactMeshShape(hingeVertexArray);

				shape.setMargin(0.1f);
				shape.setLocalScaling(new Vector3(1f,1f,1f));
				shape.updateBound();
				world.addConstructor("hinge"+i,new BulletConstructor(m,0f,shape));
				BulletEntity be=null;
				if (name.contains("left")){
					be = world.add("hinge"+i, -XPos, YPos,boardTopPos);	
					left_hinge = be;
				}
				if (name.contains("right")){
					be = world.add("hinge"+i, XPos, YPos,boardTopPos);	
					right_hinge = be;
				}			
				be.setColor(Color.BLACK);
				be.shadow=false;			
				be.body.setRestitution(0.5f);
				int filter =  2 | 16;
				be.body.setContactCallbackFilter(filter);			
				be.body.setUserIndex2(i);
				g.addDisposable(hingeVertexArray);			
			}
		}		

		//--- hinge bindings between each hinge and its paddle
		Matrix4 localLA = new Matrix4();
		Matrix4 localLB = new Matrix4();
		Matrix4 localRA = new Matrix4();
		Matrix4 localRB = new Matrix4();
		Vector3 axis = new Vector3(0,0,1);

		// Both frame matrices are identity, so the pivot sits at each body's origin. Hinge and
		// paddle are placed at the same point, so the two origins coincide.
		btHingeConstraint joint1 = new btHingeConstraint(((btRigidBody)left_hinge.body), ((btRigidBody)left_paddle.body), localLA, localLB);
		// The left paddle may turn from -90 degrees up to offset, and the right from -offset up to
		// +90 degrees.
		joint1.setLimit(-(float)Math.PI/2 , offset );
		btHingeConstraint joint2 = new btHingeConstraint(((btRigidBody)right_hinge.body), ((btRigidBody)right_paddle.body), localRA, localRB);
		joint2.setLimit(-offset,(float)Math.PI/2 );
		joint1.enableMotor(true);
		joint2.enableMotor(true);
		// The z axis is normal to the table, so paddles turn in the table plane. The world then
		// adds both joints with collisions disabled between each hinge and its paddle.
		joint1.setAxis(axis);		
		joint2.setAxis(axis);

		((btDynamicsWorld)world.collisionWorld).addConstraint(joint1,true);
		((btDynamicsWorld)world.collisionWorld).addConstraint(joint2,true);
		constraints.add(joint1);
		constraints.add(joint2);
	}
	public float getBoardTop() {
		return boardTopPos;
	}



	/**
	 * Builds a hull from the first mesh's vertex buffer. With optimize set, btShapeHull reduces
	 * the hull and the temporary shape and hull are disposed, so the caller owns only the returned
	 * shape.
	 */
	public static btConvexHullShape createConvexHullShape(Model model, boolean optimize) {
		Mesh mesh = model.meshes.get(0);
        btConvexHullShape shape = new btConvexHullShape(mesh.getVerticesBuffer(), mesh.getNumVertices(), mesh.getVertexSize());
        if (!optimize) return shape;
        // now optimize the shape
        btShapeHull hull = new btShapeHull(shape);
        hull.buildHull(shape.getMargin());
        btConvexHullShape result = new btConvexHullShape(hull);
        // delete the temporary shape
        shape.dispose();
        shape = null;
        hull.dispose();
        hull = null;
        return result;
	}
	/**
	 * Adds delta to the chosen paddle's angle and clamps it; a stored 100 plus delta 20 becomes
	 * 110, and 5 minus 20 becomes 0. The pose is set directly instead of by torque, and velocities
	 * are zeroed so no motion from earlier steps carries into it. A pdl other than 1 or 2 changes
	 * nothing.
	 */
	public void rotate(int pdl,float delta) {
		if (pdl==1){			
			lpAngle+=delta;
			if(lpAngle<0) lpAngle = 0;
			if(lpAngle>110)lpAngle=110;	
			ld =true;
		}
		else if (pdl==2){			
			rpAngle+=delta;
			if(rpAngle>110)rpAngle=110;	
			if(rpAngle<0)rpAngle=0;
			rd=true;
		}  			

		if (pdl==2){
			xform.idt();
			// setToRotation takes degrees: a right angle of 30 rotates +30 degrees about z, and
			// the left one uses -30.
			xform.setToRotation(rotAxis,rpAngle);
			xform.setTranslation(XPos, YPos, 0.0f);
			right_paddle.body.setWorldTransform(xform);

			((btRigidBody)right_paddle.body).setAngularVelocity(Vector3.Zero);
			((btRigidBody)right_paddle.body).setLinearVelocity(Vector3.Zero);
		}
		if (pdl==1){
			xform.idt();
			xform.setToRotation(rotAxis,-lpAngle);
			xform.setTranslation(-XPos, YPos, 0.0f);
			left_paddle.body.setWorldTransform(xform);

			((btRigidBody)left_paddle.body).setAngularVelocity(Vector3.Zero);
			((btRigidBody)left_paddle.body).setLinearVelocity(Vector3.Zero);
		}
	}
	
	/**
	 * This applies the stored angle one last time, then zeroes it. The hinge limit then throws the
	 * paddle back up, and the next drag starts from 0.
	 */
	public void shoot(int pdl) {
		// No clamp is needed here because rotate already clamped the stored angle.
		if (pdl==2){
			xform.idt();
			xform.setToRotation(rotAxis,rpAngle);
			xform.setTranslation(XPos, YPos, 0.0f);
			right_paddle.body.setWorldTransform(xform);

			((btRigidBody)right_paddle.body).setAngularVelocity(Vector3.Zero);
			((btRigidBody)right_paddle.body).setLinearVelocity(Vector3.Zero);
			rpAngle = 0;
		}
		if (pdl==1){
			xform.idt();
			xform.setToRotation(rotAxis,-lpAngle);
			xform.setTranslation(-XPos, YPos, 0.0f);
			left_paddle.body.setWorldTransform(xform);

			((btRigidBody)left_paddle.body).setAngularVelocity(Vector3.Zero);
			((btRigidBody)left_paddle.body).setLinearVelocity(Vector3.Zero);
			lpAngle = 0;
		}
		
	}
	public void update(float deltaTime) {
		
	}
	/**
	 * Puts both paddles at angle 0 with no velocity but leaves lpAngle and rpAngle unchanged, so
	 * the next rotate continues from the stored angle.
	 */
	public void reset() {
		xform.idt();
		xform.setToRotation(rotAxis,0);
		xform.setTranslation(XPos, YPos, 0.0f);
		right_paddle.body.setWorldTransform(xform);

		((btRigidBody)right_paddle.body).setAngularVelocity(Vector3.Zero);
		((btRigidBody)right_paddle.body).setLinearVelocity(Vector3.Zero);
		
		xform.idt();
		xform.setToRotation(rotAxis,0);
		xform.setTranslation(-XPos, YPos, 0.0f);
		left_paddle.body.setWorldTransform(xform);

		((btRigidBody)left_paddle.body).setAngularVelocity(Vector3.Zero);
		((btRigidBody)left_paddle.body).setLinearVelocity(Vector3.Zero);
		
	}
	/**
	 * Releases the hinge joints; the world that holds them is disposed right after.
	 */
	public void dispose() {
		// Only the joints are freed here; the models and vertex arrays went to
		// GameGlobals.addDisposable.
		for (btTypedConstraint c : constraints)
			c.dispose();
		constraints.clear();
	}
}
