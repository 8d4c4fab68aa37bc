/*
 * Lists the editions and dispatches each one to the matching method of an EditionVisitor, so
 * callers branch on an edition by overriding visitor methods instead of switching on the constant.
 * Each constant calls exactly one visitor method and returns nothing.
 */
package com.torrerio.license.commontypes;

enum Edition {
    BASIC {
        @Override
        void call(EditionVisitor visitor) {
            visitor.setBasic();
        }
    },
    STANDARD {
        @Override
        void call(EditionVisitor visitor) {
            visitor.setStandard();
        }
    },
    PROFESSIONAL {
        @Override
        void call(EditionVisitor visitor) {
            visitor.setProfessional();
        }
    },
    ADVANCED {
        @Override
        void call(EditionVisitor visitor) {
            visitor.setAdvanced();
        }
    },
    EXTEND {
        @Override
        void call(EditionVisitor visitor) {
            visitor.setExtend();
        }
    },
    DEVELOPMENT {
        @Override
        void call(EditionVisitor visitor) {
            visitor.setDevelopment();
        }
    },
    RUNTIME {
        @Override
        void call(EditionVisitor visitor) {
            visitor.setRuntime();
        }
    },
    NOT_APPLICABLE {
        @Override
        void call(EditionVisitor visitor) {
            visitor.setNotApplicable();
        }
    };

    /**
     * Each constant's body calls only its own visitor method, so a new constant must implement
     * this and needs a visitor method of its own to call.
     */
    abstract void call(EditionVisitor visitor);
}
