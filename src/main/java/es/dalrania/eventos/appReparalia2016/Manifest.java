package es.dalrania.eventos.appReparalia2016;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name is prefixed by the application package name.
         */
        public static final String C2D_MESSAGE="es.dalrania.eventos.appReparalia2016.permission.C2D_MESSAGE";
    }
}
