/*
 * Starts SeisGram2K in French-locale school mode with expert mode, the prem travel-time model,
 * response units of m/s and two preset gradient-layer crustal velocity models for travel-time
 * curves.
 */
package net.galdaza.seisgram2k;

public class SeisGram2K_ECOLE {

    static public void main(String argv[]) {
        String argv0[] = new String[] { "-locale=fr_FR", "-mode=ECOLE",//
                "-mode.expert=YES", //
                "-taup.model=prem", //
                "-channel.response.units.before=m/s", //
                "-hodo.grad_layer_halfspace=allow_edit=YES&distmax=300,300&num_time_decimals=1,1&vel_model_name=Europe,Antilles&vel_model=GRAD_LAYER_HALFSPACE,GRAD_LAYER_HALFSPACE&hodo.vel_p=4.5,5.5&hodo.vel_s=2.5,3.13&hodo.vel_p_lower_crust=6.8,7.0&hodo.vel_s_lower_crust=3.8,3.98&hodo.vel_p_mantle=8.0,8.0&hodo.vel_s_mantle=4.5,4.55&hodo.moho_depth=35,30" //

        };
        // The fixed options come first and the command-line arguments follow them.
        String sa[] = new String[argv.length + argv0.length];
        System.arraycopy(argv0, 0, sa, 0, argv0.length);
        System.arraycopy(argv, 0, sa, argv0.length, argv.length);
        new SeisGram2K(sa);
    }
}
